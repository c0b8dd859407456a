/*
 * Validates a list of mid report templates against the UI profile: the list must be non-empty, and
 * each template needs an id, a contentDefinitionId and exactly one content definition with that
 * id. The public isValid stores the context and resets the shared flag, then runs the private
 * per-template check on each element. Each failed check goes through addViolation, so all problems
 * are reported together rather than stopping at the first.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.MidReportTemplate
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

class MidReportTemplateValidator(
    val deviceProfile: DeviceProfile,
    val uiProfile: UiProfile
) : ConstraintValidator<ValidMidReportTemplate, List<MidReportTemplate>> {

    private lateinit var context: ConstraintValidatorContext

    private var isValid: Boolean = true

    override fun initialize(constraintAnnotation: ValidMidReportTemplate) {
    }

    override fun isValid(value: List<MidReportTemplate>?, context: ConstraintValidatorContext?): Boolean {
        this.context = context!!
        // Reset on every call so that a failure from an earlier validation on this instance does
        // not leak into this result.
        isValid = true

        if (value.isNullOrEmpty()) {
            addViolation("mid report configuration must have at least one template")
        }
        value?.forEach(this::isValid)
        return isValid
    }

    private fun addViolation(formatString: String, vararg args: Any) {
        isValid = false
        val message = String.format(formatString, *args)
        context.buildConstraintViolationWithTemplate(message).addConstraintViolation()
    }

    private fun isValid(template: MidReportTemplate) {
        // id has to be defined
        if (template.id.isNullOrEmpty()) {
            addViolation("mid report template id must be defined")
        }
        // contentDefinitionId has to be defined
        if (template.contentDefinitionId.isNullOrEmpty()) {
            addViolation("mid report template have a contentDefinitionId")
        }
        // MidReportContentDefinition has to be defined
        if (uiProfile.midReportConfiguration.contentDefinitions.filter{ it.id == template.contentDefinitionId }.size != 1) {
            // Both zero matches and duplicate ids fail, e.g. two content definitions sharing the
            // template's contentDefinitionId give a size of 2.
            addViolation("mid report content definition must be defined exactly once")
        }
    }
}
