/*
 * Supplies Bean Validation with constraint validator instances, building the profile-specific
 * validators itself so each receives the device profile, UI profile, Android context, content
 * resolver or description factory it needs through its constructor. Keys it does not recognise
 * fall through to the Hibernate Validator default factory, which creates validators without these
 * dependencies. The four dependencies are fixed at construction, so every validator made by one
 * factory sees the same profiles and context.
 */
package ch.evvarix.nfcapp.profile.validation;

import android.content.Context;

import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactory;
import ch.evvarix.nfcapp.profile.DeviceProfile;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorFactory;

import org.hibernate.validator.internal.engine.constraintvalidation.ConstraintValidatorFactoryImpl;

public class ProfileConstraintValidatorFactory implements ConstraintValidatorFactory {

    /**
     * Fallback for any validator class not matched in getInstance, such as the standard built-in
     * constraint validators.
     */
    private final ConstraintValidatorFactoryImpl defaultFactory = new ConstraintValidatorFactoryImpl();

    private final DeviceProfile deviceProfile;
    private final UiProfile uiProfile;
    private final Context context;
    private final BrokeredSlaveDescriptionFactory descriptionFactory;

    public ProfileConstraintValidatorFactory(DeviceProfile deviceProfile, UiProfile uiProfile, Context context, BrokeredSlaveDescriptionFactory descriptionFactory) {
        this.deviceProfile = deviceProfile;
        this.uiProfile = uiProfile;
        this.context = context;
        this.descriptionFactory = descriptionFactory;
    }

    @Override
    public <T extends ConstraintValidator<?, ?>> T getInstance(Class<T> key) {

        // Keys are compared by class identity, so a subclass of a listed validator is not matched
        // here and goes to the default factory. Each call creates a new instance; nothing is
        // cached.
        if (key == DisplayParameterValidator.class) {
            return (T) new DisplayParameterValidator(uiProfile);
        }

        if (key == UiProfileValidator.class) {
            return (T) new UiProfileValidator(context, descriptionFactory);
        }

        if (key == SectionValidator.class) {
            return (T) new SectionValidator();
        }

        if (key == CalibrationValidator.class) {
            return (T) new CalibrationValidator();
        }

        if (key == MidActivationValidator.class) {
            return (T) new MidActivationValidator(deviceProfile, uiProfile);
        }

        if (key == MidReportTemplateValidator.class) {
            return (T) new MidReportTemplateValidator(deviceProfile, uiProfile);
        }

        if (key == MidReportContentDefinitionValidator.class) {
            return (T) new MidReportContentDefinitionValidator(deviceProfile, uiProfile);
        }

        if (key == DisplayParameterDescriptionValidator.class) {
            // Only the content resolver is taken from the context, not the context itself.
            return (T) new DisplayParameterDescriptionValidator(context.getContentResolver());
        }

        if (key == ResetAndRestartConfigurationValidator.class) {
            return (T) new ResetAndRestartConfigurationValidator(deviceProfile, uiProfile);
        }

        if (key == ConfigurableWorkflowValidator.class) {
            return (T) new ConfigurableWorkflowValidator(deviceProfile, uiProfile);
        }

        return defaultFactory.getInstance(key);
    }

    @Override
    public void releaseInstance(ConstraintValidator<?, ?> instance) {
    }

}
