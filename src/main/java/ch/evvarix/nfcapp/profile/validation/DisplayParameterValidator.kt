/*
 * Checks one DisplayParameter against a set of Bean Validation rules and reports every broken rule
 * as its own constraint violation. isValid turns off the default violation and wraps the parameter
 * in a fresh DisplayParameterRules object. That object runs each check in a fixed order and does
 * not stop at the first failure. Every check writes through one shared ViolationReporter, which
 * adds the parameter name to each message and clears a single valid flag, and that flag is the
 * final result. Trending settings go to a TrendingConfigurationValidator together with the same
 * reporter and the UiProfile given to the constructor.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.PropertyAccessMode
import ch.evvarix.nfcapp.profile.PropertyType

import com.google.common.collect.Iterables

import java.util.EnumSet

import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

/**
 * The UiProfile is kept so the inner rules class can look up configurable workflows and pass it on
 * to trending validation.
 */
class DisplayParameterValidator(private val uiProfile: UiProfile) : ConstraintValidator<ValidDisplayParameter, DisplayParameter> {

    /**
     * Created once per validator and used by every parameter it checks; its results go through
     * whichever reporter is passed in on each call.
     */
    private val trendingSpecificationValidator = TrendingConfigurationValidator()

    override fun initialize(constraintAnnotation: ValidDisplayParameter?) {
    }

    override fun isValid(parameter: DisplayParameter?, context: ConstraintValidatorContext): Boolean {
        // With the default message off, only the messages built by ViolationReporter reach the
        // caller, so a null parameter returns false without adding any message of its own.
        context.disableDefaultConstraintViolation()
        if (parameter == null)
            return false
        // A new rules object, and with it a new reporter whose flag starts true, is built on every
        // call, so results from earlier parameters never carry over.
        return DisplayParameterRules(context, parameter).isValid()
    }

    /**
     * Inner, so the checks can reach the outer uiProfile and trending validator.
     */
    private inner class DisplayParameterRules(context: ConstraintValidatorContext, private val displayParameter: DisplayParameter) {
        private val reporter: ViolationReporter = ViolationReporter(context, displayParameter)
        /**
         * Checked only when both bounds are set, and equal bounds pass: min 5 with max 3 is
         * reported, while min 3 with max 3 passes.
         */
        private fun checkMinMax() {
            val min = displayParameter.getMinValue()
            val max = displayParameter.getMaxValue()
            if (min != null && max != null && min > max) {
                reporter.report("minValue must be smaller or equal to maxValue")
            }
        }

        private fun checkGetSetFunctions() {
            val inputCount = displayParameter.inputDeviceProperties.size
            // More than one input requires getDisplayValue; with zero or one input this passes,
            // and the single-input type check below applies instead.
            if (inputCount > 1 && displayParameter.getDisplayValue == null) {
                reporter.report("missing function getDisplayValue")
            }
            val outputCount: Int = displayParameter.outputDeviceProperties.size
            if (outputCount > 1 && displayParameter.setDeviceValues == null) {
                reporter.report("missing function setDeviceValues")
            }
            // True when both functions are set or both are null; an editable parameter with
            // getDisplayValue but no setDeviceValues is therefore reported.
            val isSymmetric: Boolean = (null == displayParameter.getDisplayValue) == (null == displayParameter.setDeviceValues)
            val editable = displayParameter.editable
            if (editable.isEditable() && !isSymmetric) {
                reporter.report("only either getDisplayValue or setDeviceValues is defined for editable parameter")
            }
        }

        private fun checkOutputsAreInputs() {
            val ins = displayParameter.inputDeviceProperties
            val outs = displayParameter.outputDeviceProperties
            // The outputs must be a subset of the inputs, so an empty output set always passes.
            if (!ins.containsAll(outs)) {
                reporter.report("inputDeviceProperties does not contain all outputDeviceProperties")
            }
        }

        private fun checkSingleInputType() {
            // The type is checked only for exactly one input with no getDisplayValue, and
            // getOnlyElement cannot fail here because the size is 1.
            if (displayParameter.inputDeviceProperties.size == 1 && displayParameter.getDisplayValue == null) {
                val prop = Iterables.getOnlyElement(displayParameter.inputDeviceProperties)
                checkPropertyType(prop)
            }
        }

        private fun checkSingleOutputType() {
            // Skipped when the output set equals the input set, so a property that is both input
            // and output is checked only by the input check, and only when getDisplayValue is
            // absent.
            if (displayParameter.outputDeviceProperties.size == 1 && displayParameter.setDeviceValues == null
                    && displayParameter.inputDeviceProperties != displayParameter.outputDeviceProperties) {
                val prop = Iterables.getOnlyElement(displayParameter.outputDeviceProperties)
                checkPropertyType(prop)
            }
        }

        private fun checkPropertyType(prop: DeviceProperty) {
            // ENUM and NUMBER accept INTEGER or REAL properties, STRING accepts STRING or SERIAL,
            // and every other display type is accepted without any check.
            when (displayParameter.displayType) {
                DisplayParameter.DisplayType.ENUM, DisplayParameter.DisplayType.NUMBER -> {
                    val expectedType = PropertyType.INTEGER
                    if (prop.type != expectedType && prop.type != PropertyType.REAL) {
                        reporter.report("device property %s has type %s, " +
                                        "which is not supported for parameters with display type %s; must be %s",
                                prop.propertyName, prop.type, displayParameter.displayType, expectedType)
                    }
                }
                DisplayParameter.DisplayType.STRING -> {
                    val expectedTypes = EnumSet.of(PropertyType.STRING, PropertyType.SERIAL)
                    if (prop.type !in expectedTypes) {
                        reporter.report("device property %s has type %s, " +
                                        "which is not supported for parameters with display type %s; must be one of %s",
                                prop.propertyName, prop.type, displayParameter.displayType,
                                expectedTypes)
                    }
                }
                else -> {
                }
            }
        }

        private fun checkEnumValues() {
            // enumValues are forbidden outside ENUM, and for ENUM a null or empty list is
            // reported.
            if (displayParameter.displayType != DisplayParameter.DisplayType.ENUM) {
                if (displayParameter.enumValues != null) {
                    reporter.report("enumValues must only be defined for " +
                            "parameters with display type Enum")
                }
                return
            }
            if (displayParameter.enumValues.isNullOrEmpty()) {
                reporter.report("parameter with displayType Enum must have 'enumValues' defined")
            }
        }

        private fun checkOutputWritable() {
            val editable = displayParameter.editable
            // A read-only, non-resettable parameter may have no outputs at all. In every other
            // case each output property must be writable, and each non-writable one produces its
            // own message.
            if (editable.isReadOnly() && !displayParameter.isResettable) {
                if (displayParameter.outputDeviceProperties.isNotEmpty()) {
                    reporter.report("non-editable parameter must not have any outputDeviceProperties defined")
                }
            } else {
                for (prop in displayParameter.outputDeviceProperties) {
                    val propName = prop.name
                    if (!prop.isWritableFlag) {
                        reporter.report("output device property %s is not writable", propName)
                    }
                }
            }
        }

        private fun checkResettable() {
            if (!displayParameter.isResettable)
                return
            val editable = displayParameter.editable
            // A resettable parameter is reported when it is editable.
            if (editable.isEditable()) {
                reporter.report("parameter with resettableTo must not be editable")
            }
        }

        private fun checkChangeWarning() {
            if (displayParameter.changeWarningMessage == null) {
                return
            }
            // A change warning and a reset value exclude each other; either one alone passes.
            if (displayParameter.isResettable) {
                reporter.report("parameter with a change warning must must not be resettable")
            }
        }

        private fun checkHealthStatus() {
            if (displayParameter.getHealthStatus == null) {
                return
            }
            if (displayParameter.expertMode) {
                reporter.report("parameter with getHealthStatus must not have expertMode flag set")
            }
        }

        private fun checkButtonFields() {
            if (displayParameter.displayType == DisplayParameter.DisplayType.BUTTON) {
                if (displayParameter.getDisplayValue != null) {
                    reporter.report("button parameter can not have getDisplayValue function")
                }
                if (displayParameter.setDeviceValues != null) {
                    reporter.report("button parameter can not have setDeviceValues function")
                }
                // Any editable value other than NO is reported.
                if (displayParameter.editable !== DisplayParameter.Editable.NO) {
                    reporter.report("button parameter can not have editable defined")
                }
            }
        }

        private fun checkButtonAction() {
            if (displayParameter.displayType == DisplayParameter.DisplayType.BUTTON) {
                // Either of the two action fields satisfies this rule.
                if (displayParameter.buttonAction == null && displayParameter.dpButtonAction == null) {
                    reporter.report("button parameter must have a buttonAction defined")
                }
                if (displayParameter.buttonAction == DisplayParameter.ButtonAction.CONFIGURED_WORKFLOW) {
                    val configurableWorkflows = uiProfile.getConfigurableWorkflows()
                    // A CONFIGURED_WORKFLOW action looks for a workflow whose name equals the
                    // parameter's own name, not the name in a separate action field.
                    if (configurableWorkflows.none { it.name == displayParameter.name }) {
                        reporter.report("No workflow with name "+ displayParameter.name+ " configured.", displayParameter.name)
                    }
                }
            } else {
                // Non-button parameters must leave both action fields null.
                if (displayParameter.buttonAction != null || displayParameter.dpButtonAction != null) {
                    reporter.report("parameter with type %s can not have a buttonAction",
                            displayParameter.displayType)
                }
            }
        }

        private fun checkButtonParameter() {
            checkButtonAction()
            checkButtonFields()
        }

        private fun checkScalingName() {
            // Applies only when the scaling factor differs from 1.0 or the offset differs from 0,
            // and there is exactly one input. With scalingFactor 2.0 and the input property
            // 'temp', a parameter named 'temperature' is reported, while the same parameter named
            // 'temp' passes.
            if ((displayParameter.scalingFactor != 1.0 || displayParameter.offsetValue != 0)
                && displayParameter.inputDeviceProperties.size == 1) {
                if (Iterables.getOnlyElement(displayParameter.inputDeviceProperties).propertyName != displayParameter.name)
                    reporter.report("parameter (%s) may not be named differently " +
                            "than its only inputDeviceProperty (%s) if offset or scalingFactor are defined",
                            displayParameter.name, Iterables.getOnlyElement(displayParameter.inputDeviceProperties).propertyName)
            }
        }

        private fun checkTextOutputsNotOnDevice() {
            val outputs = displayParameter.outputDeviceProperties
            // Every output of a TEXT parameter must have access mode NOT_ON_DEVICE; a single
            // output with any other mode is enough for one message.
            if (outputs.any { it.accessMode !== PropertyAccessMode.NOT_ON_DEVICE })
                reporter.report("text parameter OutputDeviceProperties can not be on device.", displayParameter.displayType)
        }

        private fun checkTextTitles() {
            if (displayParameter.displayTitle != null)
                reporter.report(
                        "text parameter can not have any display titles.", displayParameter.displayType)
        }

        private fun checkTextParameter() {
            if (displayParameter.displayType == DisplayParameter.DisplayType.TEXT) {
                checkTextOutputsNotOnDevice()
                checkTextTitles()
            }
        }

        private fun checkTrendingSpecification() {
            // Violations found here go through the same reporter, so they also make isValid return
            // false.
            trendingSpecificationValidator.validate(displayParameter.trendingConfiguration,
                    reporter, uiProfile)
        }

        fun isValid(): Boolean {
            // Every check runs regardless of earlier failures, so one parameter can produce
            // several messages, listed in this order.
            checkMinMax()
            checkGetSetFunctions()
            checkOutputsAreInputs()
            checkOverriddenOutputs()
            checkSingleInputType()
            checkSingleOutputType()
            checkEnumValues()
            checkOutputWritable()
            checkResettable()
            checkChangeWarning()
            checkHealthStatus()
            checkScalingName()
            checkButtonParameter()
            checkTextParameter()
            checkTrendingSpecification()
            return reporter.isValid()
        }

        private fun checkOverriddenOutputs() {
            val outputDeviceProperties = displayParameter.outputDeviceProperties
            val overriddenDeviceProperties = displayParameter.overriddenDeviceProperties
            // overriddenDeviceProperties must be a subset of the outputs, and together with
            // checkOutputsAreInputs this also makes them a subset of the inputs.
            if (!outputDeviceProperties.containsAll(overriddenDeviceProperties))
                reporter.report("outputDeviceProperties does not contain all overriddenDeviceProperties")
        }
    }

    // Collects constraint violations for a single display parameter and remembers whether any occurred.
    class ViolationReporter(private val context: ConstraintValidatorContext, private val displayParameter: DisplayParameter) {
        /**
         * Starts true and is only ever set to false, and nothing resets it, so each reporter
         * serves a single parameter.
         */
        private var valid = true

        fun report(s: String?, vararg args: Any?) {
            valid = false
            // The text is formatted and then given a suffix. For example, report("output device
            // property %s is not writable", "speed") on parameter 'p1' gives "output device
            // property speed is not writable (in display parameter 'p1')". A null text throws
            // here.
            val msg = String.format(s!!, *args)
            val msgTemplate = String.format("%s (in display parameter '%s')", msg, displayParameter.name)
            context.buildConstraintViolationWithTemplate(msgTemplate).addConstraintViolation()
        }

        fun isValid(): Boolean {
            return valid
        }
    }
}
