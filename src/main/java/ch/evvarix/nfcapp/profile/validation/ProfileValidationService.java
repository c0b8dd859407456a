package ch.evvarix.nfcapp.profile.validation;

import android.content.Context;

import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactory;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.ProfileException;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import lombok.SneakyThrows;

/**
 * Service that validates device and UI profiles.
 */
public class ProfileValidationService {

    /**
     * Joins with the platform line separator, which is "\n" on Android.
     */
    private final static Joiner lineJoiner = Joiner.on(String.format("%n"));

    private final ValidatorFactory validatorFactory;
    private final Context context;
    private final ch.evvarix.nfcapp.profile.DeviceProfileValidator profileDefinitions;
    private final BrokeredSlaveDescriptionFactory brokeredDescriptionFactory;

    public ProfileValidationService(ch.evvarix.nfcapp.profile.DeviceProfileValidator profileDefinitions, ValidatorFactory validatorFactory, Context context,
                                    BrokeredSlaveDescriptionFactory brokeredDescriptionFactory) {
        this.profileDefinitions = profileDefinitions;
        this.validatorFactory = validatorFactory;
        this.context = context;
        this.brokeredDescriptionFactory = brokeredDescriptionFactory;
    }

    /**
     * Creates a validator for the specified UI profile and the device profile it is defined for.
     */
    private Validator createUiProfileValidator(DeviceProfile deviceProfile, UiProfile uiProfile) {
        // usingContext() builds a validator for this profile pair and leaves the shared
        // ValidatorFactory unchanged.
        return validatorFactory.usingContext().constraintValidatorFactory(
                new ProfileConstraintValidatorFactory(deviceProfile, uiProfile, context, brokeredDescriptionFactory)).getValidator();
    }

    /**
     * The device profile and the definitions reach their validators through
     * ProfileValidatorFactory.
     */
    private Validator createDeviceProfileValidator(DeviceProfile deviceProfile) {
        return validatorFactory.usingContext().constraintValidatorFactory(
                new ProfileValidatorFactory(deviceProfile, profileDefinitions)).getValidator();
    }

    /**
     * Formats constraint violations for display.
     */
    private String formatViolations(Set<ConstraintViolation> violations) {
        // Every message starts with a line break, so joining them leaves a blank line between
        // entries. Sorting makes the output independent of the set's order.
        ImmutableList<String> messages = FluentIterable.from(violations)
                .transform(violation -> String.format("%n%s: %s", violation.getPropertyPath(), violation.getMessage()))
                .toSortedList(Ordering.natural());
        return lineJoiner.join(messages);
    }

    /**
     * Validates fundamental the specified device profile.
     *
     * @param deviceProfile device profile
     * @throws ProfileException when validation of the device profile failed
     */
    public void validateDeviceProfile(DeviceProfile deviceProfile) throws ProfileException {
        // Any violation aborts with a ProfileException that lists all of them. No violations means
        // a normal return.
        Set violations = createDeviceProfileValidator(deviceProfile).validate(deviceProfile);
        if (!violations.isEmpty()) {
            throw new ProfileException("Validation of Device profile '%s' failed:%n%s", deviceProfile.getName(), formatViolations(violations));
        }
    }

    /**
     * Validates the UI profile with reference to the specified device profile.
     *
     * @param uiProfileName name of the UI profile (for the exception)
     * @param uiProfile     UI profile
     * @param deviceProfile device profile
     * @throws ProfileException when UI profile validation fails
     */
    @SneakyThrows
    public void validateUiProfile(String uiProfileName, UiProfile uiProfile, DeviceProfile deviceProfile) {
        // @SneakyThrows lets ProfileException escape without a throws clause, so callers are not
        // forced to catch it even though it can still be thrown.
        Set violations = createUiProfileValidator(deviceProfile, uiProfile).validate(uiProfile);
        if (!violations.isEmpty()) {
            throw new ProfileException("Validation of UI profile '%s' failed:%n%s", uiProfileName, formatViolations(violations));
        }
    }
}
