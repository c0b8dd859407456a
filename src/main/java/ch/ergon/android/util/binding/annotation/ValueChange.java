/*
 * Method annotation kept at runtime that carries a property name; the editors put it on their
 * value-change and validation callbacks.
 */
package ch.ergon.android.util.binding.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ValueChange {

    String propertyName();
}
