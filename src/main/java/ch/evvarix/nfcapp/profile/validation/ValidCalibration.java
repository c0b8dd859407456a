/*
 * Runtime constraint annotation for fields or types that Bean Validation checks with
 * CalibrationValidator. That validator replaces this default message with specific messages.
 */
package ch.evvarix.nfcapp.profile.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;

@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = CalibrationValidator.class)
public @interface ValidCalibration {

    String message() default "invalid calibration configuration";

    Class<?>[] groups() default {};

    Class<?>[] payload() default {};
}
