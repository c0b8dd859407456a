/*
 * Bean Validation check for a calibration configuration that inspects its force-control,
 * lower-limit, sampled and written display parameters. Every rule is evaluated rather than
 * stopping at the first failure. Each failure adds its own message while the default message is
 * switched off, and the result is false if any rule failed. The context and isValid fields are set
 * at the start of isValid, and addViolation depends on them.
 */
package ch.evvarix.nfcapp.profile.validation;

import ch.evvarix.nfcapp.model.ui.CalibrationConfiguration;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.profile.DeviceProperty;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

class CalibrationValidator implements ConstraintValidator<ValidCalibration, CalibrationConfiguration> {
    public static final int MIN_READ_INTERVAL = 100;
    public static final double DOUBLE_0_1 = 0.1;
    public static final double DOUBLE_0_001 = 0.001;
    private ConstraintValidatorContext context;
    private boolean isValid;


    /**
     * Marks the result invalid and records the formatted message as a separate violation. params
     * fill the %s placeholders in order.
     */
    private void addViolation(String messageWithPlaceholders, Object... params) {
        isValid = false;
        String message = String.format(messageWithPlaceholders, params);
        context.buildConstraintViolationWithTemplate(message).addConstraintViolation();
    }

    @Override
    public void initialize(ValidCalibration constraintAnnotation) {

    }

    @Override
    public boolean isValid(CalibrationConfiguration value, ConstraintValidatorContext context) {
        this.context = context;
        // Turns off the annotation's default message so that only the specific messages added
        // below are reported.
        context.disableDefaultConstraintViolation();
        // Reset on each call so that a failure from an earlier value does not carry over.
        isValid = true;

        if (value.getParameterForceControl().getDisplayType() != DisplayParameter.DisplayType.ENUM) {
            addViolation("parameterForceControl must be of displayType ENUM.", value.getForceControlSetValue());
        }

        // Both the set value and the reset value must name enum values of the force-control
        // parameter.
        if (!value.getParameterForceControl().getEnumValueWithName(value.getForceControlSetValue()).isPresent()) {
            addViolation("forceControlSetValue %s for parameter ForceControl is unknown.", value.getForceControlSetValue());
        }

        if (!value.getParameterForceControl().getEnumValueWithName(value.getForceControlResetValue()).isPresent()) {
            addViolation("forceControlResetValue %s for parameter ForceControl is unknown.", value.getForceControlResetValue());
        }

        if (value.getParameterForceControl().getEditable() == DisplayParameter.Editable.NO) {
            addViolation("parameterForceControl must be editable.");
        }

        // The lower-limit parameter must exist and must display a number.
        if (value.getParameterWithCheckedLowerLimit() == null || value.getParameterWithCheckedLowerLimit().getDisplayType() != DisplayParameter.DisplayType.NUMBER) {
            addViolation("For parameterWithCheckedLowerLimit an existing, number displayParameter needs to be specified, in order to be able to check lower limit of dpActual before staring calibration. The lower limit is specified as minValue of parameterDpActualCalculated.");
        }

        if (value.getParameterSampled() == null || value.getParameterSampled().getDisplayType() != DisplayParameter.DisplayType.NUMBER) {
            addViolation("For parameterSampled an existing displayParameter needs to be specified.");
        }

        // The sampled parameter must be read-only. This check runs only when the parameter exists,
        // so a missing one produces just the previous message.
        if (value.getParameterSampled() != null && value.getParameterSampled().getEditable() != DisplayParameter.Editable.NO) {
            addViolation("parameterSampled must not be editable.");
        }

        if (value.getParameterWritten() == null || value.getParameterWritten().getDisplayType() != DisplayParameter.DisplayType.NUMBER) {
            addViolation("For parameterWritten an existing, writeable number displayParameter needs to be specified.");
        }

        // The written parameter must map to exactly one output property. This is checked
        // separately from its type, so one parameter can produce several messages.
        if (value.getParameterWritten() != null && value.getParameterWritten().getOutputDeviceProperties().size() != 1) {
            addViolation("DisplayParameter %s does not have exactlty one outputDeviceProperty.", value.getParameterWritten().getName());
        }

        if (value.getParameterWritten() != null && value.getParameterWritten().getEditable() == DisplayParameter.Editable.NO) {
            addViolation("parameterWritten must be editable.");
        }

        // Takes the first output property, guarded against an empty set. Its scaling must be 0.1
        // within 0.001: for example, 0.1005 passes (difference 0.0005) and 0.102 fails (difference
        // 0.002).
        if (value.getParameterWritten() != null && !value.getParameterWritten().getOutputDeviceProperties().isEmpty()) {
            DeviceProperty propertyWritten = (DeviceProperty) value.getParameterWritten().getOutputDeviceProperties().iterator().next();
            if (Math.abs(propertyWritten.getScalingFactor().doubleValue() - DOUBLE_0_1) > DOUBLE_0_001) {
                addViolation("OutputProperty %s of displayParameter %s is not scaled correctly (0.1).",
                        propertyWritten.getPropertyName(),
                        value.getParameterWritten().getName());
            }
        }

        return isValid;
    }


}
