/*
 * Checks a list of MID report content definitions. The list must be non-null and non-empty, and
 * each entry needs an id and a parameter mapping with no null or empty names and no null
 * parameters. Violations go through addViolation, which also sets the shared isValid flag to
 * false, and that flag is returned at the end.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.MidReportContentDefinition
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile

import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

class MidReportContentDefinitionValidator(val deviceProfile: DeviceProfile, val uiProfile: UiProfile)
    : ConstraintValidator<ValidMidReportContentDefinition, List<MidReportContentDefinition>?> {

    private lateinit var context: ConstraintValidatorContext
    private var isValid = true

    private fun addViolation(formatString: String, vararg args: Any?) {
        isValid = false
        val errorMsg = String.format(formatString, *args)
        context.buildConstraintViolationWithTemplate(errorMsg).addConstraintViolation()
    }

    private fun isValid(contentDefinition: MidReportContentDefinition) {
        if (contentDefinition.id.isNullOrEmpty()) {
            addViolation("mid report content definition id must be defined")
        }

        // The cast to Map<*, *> lets null be passed to containsValue and containsKey whatever
        // types the mapping declares.
        if ((contentDefinition.parameterMapping as Map<*, *>).containsValue(null)) {
            addViolation("unspecified DisplayParameter in parameter mapping")
        }
        if ((contentDefinition.parameterMapping as Map<*, *>).containsKey(null) || contentDefinition.parameterMapping.containsKey("")) {
            addViolation("unspecified variable name in parameter mapping")
        }
    }

    override fun initialize(constraintAnnotation: ValidMidReportContentDefinition?) {
    }

    override fun isValid(value: List<MidReportContentDefinition>?, context: ConstraintValidatorContext?): Boolean {
        this.context = context!!
        isValid = true

        // A null or empty list gets one violation, and the loop below then adds nothing, since ?.
        // skips null and an empty list has no entries.
        if (value == null || value.isEmpty()) {
            addViolation("mid report must have at least one content definition")
        }

        value?.forEach { contentDefinition ->
            isValid(contentDefinition)
        }

        return isValid
    }
}
