/*
 * Annotation kept at runtime, so reflection can read it, that marks a field with a property name.
 */
package ch.ergon.android.util.binding.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BoundField {
    String propertyName();
}
