/*
 * Unchecked exception for binding setup errors, with one nested subclass for each misconfiguration
 * the scanner or binder detects. Each subclass builds its message from the offending method, field
 * or method list.
 */
package ch.ergon.android.util.binding;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class BindingException extends RuntimeException {

    public BindingException(@NonNull String message) {
        super(message);
    }

    public BindingException(@NonNull Throwable cause) {
        super(cause);
    }

    /**
     * Thrown when an update handler's property resolves to null, as happens when a late-binding
     * handler is bound without a property.
     */
    public static class NoPropertyException extends BindingException {

        public NoPropertyException(@NonNull Method method) {
            super(String.format("No property name could be resolved for @OnUpdate(LATE_BINDING_PROPERTY) on method %s.", method));
        }

    }

    /**
     * Thrown by the scanner's signature checks; expected is a readable description of the required
     * signature.
     */
    public static class BadAnnotationMethodException extends BindingException {

        public BadAnnotationMethodException(@NonNull String annotationName, @NonNull Method actual, @NonNull String expected) {
            super(String.format("Bad annotation %s. Expected annotated method to be %s; but was %s.", annotationName, expected, actual));
        }

    }

    /**
     * Thrown when a bound field is not final.
     */
    public static class BadAnnotationFieldException extends BindingException {

        public BadAnnotationFieldException(@NonNull String annotationName, @NonNull Field actual, @NonNull String expected) {
            super(String.format("Bad annotation %s. Expected annotated field to be %s; but was %s.", annotationName, expected, actual));
        }

    }

    /**
     * Thrown when one object has two or more init methods after hidden overrides are removed; the
     * list holds all of them.
     */
    public static class MultipleInitException extends BindingException {

        public MultipleInitException(@NonNull List<Method> actual) {
            super(String.format("At most one @OnInit method is permitted, but there were more: %s.", actual));
        }

    }

    /**
     * Same as MultipleInitException, for late-bind methods.
     */
    public static class MultipleLateBindException extends BindingException {

        public MultipleLateBindException(@NonNull List<Method> actual) {
            super(String.format("At most one @OnLateBind method is permitted, but there were more: %s.", actual));
        }

    }

}
