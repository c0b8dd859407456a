/*
 * Supplies constraint validators for device-profile validation. Two validator types get new
 * instances built with this factory's data, and every other type comes from Hibernate Validator's
 * default factory. The device profile and definitions are fixed at construction, so each factory
 * serves one device profile.
 */
package ch.evvarix.nfcapp.profile.validation;

import ch.evvarix.nfcapp.profile.DeviceProfile;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorFactory;

import org.hibernate.validator.internal.engine.constraintvalidation.ConstraintValidatorFactoryImpl;

/**
 * Factory for constraint validators of the device profile.
 */
public class ProfileValidatorFactory implements ConstraintValidatorFactory {

    private final ConstraintValidatorFactoryImpl hibernateValidatorFactory = new ConstraintValidatorFactoryImpl();
    private final DeviceProfile deviceProfile;
    private final ch.evvarix.nfcapp.profile.DeviceProfileValidator profileDefinitions;

    public ProfileValidatorFactory(DeviceProfile deviceProfile, ch.evvarix.nfcapp.profile.DeviceProfileValidator definitions) {
        this.deviceProfile = deviceProfile;
        this.profileDefinitions = definitions;
    }

    @Override
    public <T extends ConstraintValidator<?, ?>> T getInstance(Class<T> key) {
        // The key is compared with the validation-package DeviceProfileValidator, which is a
        // different type from the profile-package definitions passed to its constructor.
        if (key == DeviceProfileValidator.class) {
            return (T) new DeviceProfileValidator(profileDefinitions);
        } else if (key == DevicePropertyValidator.class) {
            return (T) new DevicePropertyValidator(deviceProfile);
        } else {
            return hibernateValidatorFactory.getInstance(key);
        }
    }

    /**
     * Does nothing, including for instances obtained from the Hibernate factory.
     */
    @Override
    public void releaseInstance(ConstraintValidator<?, ?> instance) {
    }
}
