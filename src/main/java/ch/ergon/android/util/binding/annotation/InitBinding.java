/*
 * Marker annotation for methods, kept at runtime and without attributes, so reflection can only
 * check whether it is present.
 */
package ch.ergon.android.util.binding.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface InitBinding {
}
