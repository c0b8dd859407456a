/*
 * Runtime constraint annotation for fields or types, checked by SectionValidator, which suppresses
 * this default message and reports its own messages.
 */
package ch.evvarix.nfcapp.profile.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;

@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = SectionValidator.class)
public @interface ValidSection {

    String message() default "invalid section";

    Class<?>[] groups() default {};

    Class<?>[] payload() default {};
}
