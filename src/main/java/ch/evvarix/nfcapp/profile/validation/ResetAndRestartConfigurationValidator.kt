/*
 * Validates a reset-and-restart configuration: each parameter/value pair must be set or unset
 * together, each parameter may map to at most one output device property, and each value that is
 * set must be a Number. isValid stores the context, resets the shared flag, then runs every rule
 * in order. Each failure calls addViolation, which clears the flag and adds a message to the
 * context, so all broken rules are reported together.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.ResetAndRestartConfiguration
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

class ResetAndRestartConfigurationValidator(
    val deviceProfile: DeviceProfile,
    val uiProfile: UiProfile
) : ConstraintValidator<ValidResetAndRestartConfiguration, ResetAndRestartConfiguration> {

    private lateinit var context: ConstraintValidatorContext

    private var isValid: Boolean = true

    override fun initialize(constraintAnnotation: ValidResetAndRestartConfiguration) {
    }

    override fun isValid(configuration: ResetAndRestartConfiguration?, context: ConstraintValidatorContext?): Boolean {
        this.context = context!!
        // A null configuration throws here; after this line it is smart-cast to non-null for the
        // rules below.
        configuration!!
        isValid = true

        // Validator Rule 1: If one part of a couple (parameter, value) is defined, the other one must be defined too.
        if ((configuration.resetConfigurationParameter != null) xor (configuration.resetConfigurationValue != null)) {
            addViolation("resetConfigurationParameter and resetConfigurationValue must be defined together.")
        }

        // xor is true only when exactly one side is set, e.g. a parameter without a value; both
        // unset passes.
        if ((configuration.restartDeviceParameter != null) xor (configuration.restartDeviceValue != null)) {
            addViolation("restartDeviceParameter and restartDeviceValue must be defined together.")
        }

        // Validator Rule 2: restart/reset parameter can write only one device property
        if (configuration.resetConfigurationParameter?.outputDeviceProperties?.size ?: 0 > 1) {
            addViolation("resetConfigurationParameter has more than one output device property. Verify that it maps to just one device property.")
        }

        // A missing parameter or property list counts as size 0 and passes; two or more properties
        // fail.
        if (configuration.restartDeviceParameter?.outputDeviceProperties?.size ?: 0 > 1) {
            addViolation("restartDeviceParameter has more than one output device property. Verify that it maps to just one device property.")
        }

        // Validator Rule 3: restart/reset parameter values must be numeric constants
        if (configuration.resetConfigurationValue != null && configuration.resetConfigurationValue !is Number) {
            addViolation("resetConfigurationValue is not a number.")
        }

        // Any Number subtype such as Int or Double passes; a numeric string such as "1" fails.
        if (configuration.restartDeviceValue != null && configuration.restartDeviceValue !is Number) {
            addViolation("restartDeviceValue is not a number.")
        }

        return isValid
    }

    private fun addViolation(formatString: String, vararg args: Any?) {
        isValid = false
        val message = String.format(formatString, *args)
        context.buildConstraintViolationWithTemplate(message).addConstraintViolation()
    }

}
