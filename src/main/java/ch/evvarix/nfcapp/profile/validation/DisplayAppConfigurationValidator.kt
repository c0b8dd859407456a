/*
 * Checks that each display parameter of a display app configuration has the expected display type,
 * enum or number, and that both setpoint parameters are editable. A State object created per
 * isValid call carries the context and the validity flag through every helper, so the validator
 * instance itself holds no per-call data. Each helper call adds its own violation and clears the
 * flag, and all checks run regardless of earlier failures.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.DisplayAppConfiguration
import ch.evvarix.nfcapp.model.ui.DisplayParameter

import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

class DisplayAppConfigurationValidator : ConstraintValidator<ValidDisplayAppConfiguration, DisplayAppConfiguration> {
  /**
   * The flag is a var so the helpers can clear it; within one call it only ever goes from true to
   * false.
   */
  data class State(val context: ConstraintValidatorContext, var isValid: Boolean = true)

  override fun initialize(constraintAnnotation: ValidDisplayAppConfiguration) { }

  override fun isValid(configuration: DisplayAppConfiguration, context: ConstraintValidatorContext): Boolean {
    val state = State(context)

    // Parameters left null are skipped by validateDisplayType, so only configured parameters are
    // type-checked.
    validateDisplayType(
      fieldName = "deviceStatusEnumParameter",
      parameter = configuration.deviceStatusEnumParameter,
      displayType = DisplayParameter.DisplayType.ENUM,
      // mutable state
      state = state
    )

    validateDisplayType(
      fieldName = "airQualityStatusEnumParameter",
      parameter = configuration.airQualityStatusEnumParameter,
      displayType = DisplayParameter.DisplayType.ENUM,
      // mutable state
      state = state
    )

    validateDisplayType(
      fieldName = "roomTemperatureCenterCelsiusParameter",
      parameter = configuration.roomTemperatureCenterCelsiusParameter,
      displayType = DisplayParameter.DisplayType.NUMBER,
      // mutable state
      state = state
    )

    validateDisplayType(
      fieldName = "setpointTicksParameter",
      parameter = configuration.setpointTicksParameter,
      displayType = DisplayParameter.DisplayType.NUMBER,
      // mutable state
      state = state
    )

    validateDisplayType(
      fieldName = "roomTemperatureCelsiusParameter",
      parameter = configuration.roomTemperatureCelsiusParameter,
      displayType = DisplayParameter.DisplayType.NUMBER,
      // mutable state
      state = state
    )

    validateDisplayType(
      fieldName = "relativeHumidityParameter",
      parameter = configuration.relativeHumidityParameter,
      displayType = DisplayParameter.DisplayType.NUMBER,
      // mutable state
      state = state
    )

    validateDisplayType(
      fieldName = "co2PpmParameter",
      parameter = configuration.co2PpmParameter,
      displayType = DisplayParameter.DisplayType.NUMBER,
      // mutable state
      state = state
    )

    // The setpoint type is an enumeration, while the absolute and relative setpoint values below
    // are numbers.
    validateDisplayType(
      fieldName ="roomTemperatureSetpointType",
      parameter = configuration.roomTemperatureSetpointTypeParameter,
      displayType = DisplayParameter.DisplayType.ENUM,
      // mutable state
      state = state
    )

    validateDisplayType(
      fieldName = "roomTemperatureSetpointCelsiusParameter",
      parameter = configuration.roomTemperatureSetpointAbsoluteCelsiusParameter,
      displayType = DisplayParameter.DisplayType.NUMBER,
      // mutable state
      state = state
    )

    validateDisplayType(
      fieldName = "roomTemperatureSetpointCelsiusParameter",
      parameter = configuration.roomTemperatureSetpointRelativeCelsiusParameter,
      displayType = DisplayParameter.DisplayType.NUMBER,
      // mutable state
      state = state
    )

    // An absolute setpoint must not be read-only; a parameter with no editable setting passes this
    // check.
    val setpointAbsoluteParm = configuration.roomTemperatureSetpointAbsoluteCelsiusParameter
    if(setpointAbsoluteParm != null) {
      val editable = setpointAbsoluteParm.editable
      if(editable != null && editable.isReadOnly()) {
        addViolation(state, "roomTemperatureSetpointCelsiusParameter must be editable")
      }
    }

    // The relative setpoint is held to the same editable rule, with the same message.
    val setpointRelativeParm = configuration.roomTemperatureSetpointRelativeCelsiusParameter
    if(setpointRelativeParm != null) {
      val editable = setpointRelativeParm.editable
      if(editable != null && editable.isReadOnly()) {
        addViolation(state, "roomTemperatureSetpointCelsiusParameter must be editable")
      }
    }

    return state.isValid
  }

  /**
   * Records the message as a constraint violation on the shared context and marks the whole
   * validation as failed.
   */
  private fun addViolation(state: State, message: String) {
    state.context.buildConstraintViolationWithTemplate(message).addConstraintViolation()
    // mutable state
    state.isValid = false
  }

  private fun validateDisplayType(
    // non-null string
    fieldName: String,
    parameter: DisplayParameter?,
    displayType: DisplayParameter.DisplayType,
    // mutable state
    state: State
  ) {
    // A null parameter adds nothing. Otherwise a type mismatch is reported naming both the
    // expected and the actual type, for example NUMBER expected and ENUM found.
    parameter?.let {
      if (it.displayType != displayType) {
        addViolation(
          state,
          // non-null string
          "$fieldName must have displayType $displayType instead of ${it.displayType}"
        )
      }
    }
  }
}
