/*
 * Runtime constraint annotation for fields or types, checked by UiProfileValidator. groups and
 * payload are the standard Bean Validation attributes and are empty by default.
 */
package ch.evvarix.nfcapp.profile.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;

@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = UiProfileValidator.class)
public @interface ValidUiProfile {

    String message() default "invalid UI profile";

    Class<?>[] groups() default {};

    Class<?>[] payload() default {};
}
