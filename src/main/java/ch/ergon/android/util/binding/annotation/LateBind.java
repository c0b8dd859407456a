/*
 * Method marker kept at runtime and without attributes; the editors put it on their onLateBind
 * methods.
 */
package ch.ergon.android.util.binding.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LateBind {
}
