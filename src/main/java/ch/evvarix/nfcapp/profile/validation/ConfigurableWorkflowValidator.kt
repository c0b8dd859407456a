/*
 * Checks one configurable workflow of the UI profile it was built with: its name must be non-empty
 * and unique among the profile's workflows, and it needs at least one step. Each isValid call
 * stores the context and resets the flag before any check runs, because addViolation writes to
 * both. All three checks always run, so one call can report several violations.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowConfiguration
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.qos.logback.core.util.OptionHelper

import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

/**
 * Validates the [ConfigurableWorkflowConfiguration]s of a [UiProfile].
 */
class ConfigurableWorkflowValidator(
  val deviceProfile: DeviceProfile,
  val uiProfile: UiProfile
) : ConstraintValidator<ValidConfigurableWorkflowConfiguration, ConfigurableWorkflowConfiguration> {

  private lateinit var context: ConstraintValidatorContext
  private var isValid = true

  override fun initialize(constraintAnnotation: ValidConfigurableWorkflowConfiguration?) {
  }

  override fun isValid(value: ConfigurableWorkflowConfiguration, context: ConstraintValidatorContext): Boolean {

    this.context = context
    isValid = true

    if(OptionHelper.isEmpty(value.name))
      addViolation("Name in configuredWorkflow may not be empty. ")

    // Counts the profile's workflows that share this name. For example, two workflows named
    // "setup" give size 2, so each of them is reported when it is validated.
    val prototypes = uiProfile.configurableWorkflows.filter { it.name == value.name }

    if (prototypes.size > 1)
      addViolation("Name of configuredWorkflow must be unique. (Duplicate name: ${value.name}).")


    if(value.steps.isEmpty())
      addViolation("At least one step must be defined for configured workflow with name: ${value.name}.")


    return isValid
  }

  private fun addViolation(violationDetail: String) {
    isValid = false
    context.buildConstraintViolationWithTemplate(violationDetail).addConstraintViolation()
  }

}
