/*
 * Checks the configuration for MID activation: the lock-check, device-check, activate and
 * commissioning-time parameters, plus the editability of parameters in the configure and review
 * sections. isValid stores the context, resets the isValid flag to true and then runs every check
 * in turn. Each failed check calls addViolation, which formats a message, adds it to the context
 * and sets the flag to false. All failing rules are therefore reported, and the result is false if
 * any one of them failed.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.MidActivationConfiguration
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile

import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

class MidActivationValidator(val deviceProfile: DeviceProfile, val uiProfile: UiProfile)
    : ConstraintValidator<ValidMidActivation, MidActivationConfiguration> {

    /**
     * Set at the start of every isValid call, before any check can reach addViolation, which
     * depends on it.
     */
    private lateinit var context: ConstraintValidatorContext
    /**
     * Shared between calls and reset at the start of isValid, so each result reflects only the
     * current configuration.
     */
    private var isValid = true

    private fun addViolation(formatString: String, vararg args: Any) {
        isValid = false
        val errorMsg = String.format(formatString, *args)
        context.buildConstraintViolationWithTemplate(errorMsg).addConstraintViolation()
    }

    private fun enumValueNotDefinedIfTypeIsEnum(parameter: DisplayParameter, value: Any?): Boolean =
        if (parameter.displayType == DisplayParameter.DisplayType.ENUM) {
            // Only ENUM parameters are checked, and the value counts as unknown when no enum value
            // with that name is found; other display types never fail here.
            !parameter.getEnumValueWithName(value).isPresent()
        } else
            false

    private fun hasMoreThanOneOutputDeviceProperties(parameter: DisplayParameter): Boolean {
        val outputDeviceProperties = parameter.outputDeviceProperties
        // A null set or one with at most one element passes; two outputs are reported.
        return outputDeviceProperties != null && outputDeviceProperties.size > 1
    }

    /**
     * Only Editable.YES counts as a failure, so a review parameter with any other editable value
     * passes.
     */
    private fun notAllParametersArReadOnlyInReviewSection(toList: List<DisplayParameter>): Boolean
        = toList.filter { it.editable == DisplayParameter.Editable.YES }.isNotEmpty()

    private fun notAllParametersAreEditableInConfigurationSection(toList: List<DisplayParameter>): Boolean    {
        // WARNING parameters are left out, and any remaining parameter with Editable.NO triggers
        // one message for all sections together.
        return toList.filter { it.displayType != DisplayParameter.DisplayType.WARNING }
                .filter { it.editable == DisplayParameter.Editable.NO }
                .isNotEmpty()
    }

    override fun initialize(constraintAnnotation: ValidMidActivation?) {
    }

    override fun isValid(configuration: MidActivationConfiguration?, context: ConstraintValidatorContext?): Boolean {
        this.context = context!!
        // Asserts non-null and smart-casts configuration for the checks below; a null
        // configuration or context throws NullPointerException instead of returning false.
        configuration!!
        isValid = true

        if (configuration.midLockedCheckParameter.name == null) {
            addViolation("midLockedCheckParameter not set")
        }
        if (enumValueNotDefinedIfTypeIsEnum(configuration.midLockedCheckParameter,
                        configuration.midLockedCheckParameterActivatedValue)) {
            addViolation("midLockedCheckParameterActivatedValue %s for parameter midLockedCheckParameter is unknown",
                    configuration.midLockedCheckParameterActivatedValue)
        }

        if (configuration.midDeviceCheckParameter.name == null) {
            addViolation("midDeviceCheckParameter not set")
        }
        if (enumValueNotDefinedIfTypeIsEnum(configuration.midDeviceCheckParameter,
                        configuration.midDeviceCheckParameterIsMidDeviceValue)) {
            addViolation("midDeviceCheckParameterIsMidDeviceValue %s for parameter midDeviceCheckParameter is unknown",
                    configuration.midDeviceCheckParameterIsMidDeviceValue)
        }

        if (configuration.activateDevice.name == null) {
            addViolation("activateDevice not set")
        }
        // Only NO is rejected here.
        if (configuration.activateDevice.editable == DisplayParameter.Editable.NO) {
            addViolation("activateDevice (%s) must be editable", configuration.activateDevice.name)
        }
        if (hasMoreThanOneOutputDeviceProperties(configuration.activateDevice)) {
            addViolation("activateDevice has more than one output device properties. Verify that it maps to just one device property.")
        }
        if (configuration.activateDevice.displayType != DisplayParameter.DisplayType.NUMBER) {
            addViolation("activateDevice (%s) is not from type Number", configuration.activateDevice.name)
        }
        // A runtime type test: 1 passes, while 1L or "1" is reported.
        if (configuration.activateDeviceValue !is Int) {
            addViolation("activateDeviceValue (%s) is not from type Int", configuration.activateDeviceValue)
        }

        if (configuration.commissioningTime.name == null) {
            addViolation("commissioningTime not set")
        }
        if (configuration.commissioningTime.editable == DisplayParameter.Editable.NO) {
            addViolation("commissioningTime (%s) must be editable", configuration.commissioningTime.name)
        }
        if (hasMoreThanOneOutputDeviceProperties(configuration.commissioningTime)) {
            addViolation("commissioningTime has more than one output device properties. Verify that it maps to just one device property.")
        }

        // The parameters of all sections are merged, so one message covers every section and does
        // not name the parameter at fault.
        val configureParams = configuration.configureSections.flatMap { it.parameters }
        if (notAllParametersAreEditableInConfigurationSection(configureParams)) {
            addViolation("midActivation parameters in configuration section must be editable")
        }
        val reviewParams = configuration.reviewSections.flatMap { it.parameters }
        if (notAllParametersArReadOnlyInReviewSection(reviewParams)) {
            addViolation("midActivation parameters in review section must be read only")
        }

        return isValid
    }
}
