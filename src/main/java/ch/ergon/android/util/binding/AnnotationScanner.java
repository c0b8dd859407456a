/*
 * Reflection helpers that find and check the annotated members the binder works with.
 * findAnnotatedMethods collects methods carrying a given annotation across the whole class
 * hierarchy, and a subclass declaration hides a superclass one with the same name and parameter
 * types. findBindFields collects bound fields of the object's own class only and makes them
 * accessible. The checkOn* methods run once a method has been chosen and either return true or
 * throw, so they act as assertions rather than tests.
 */
package ch.ergon.android.util.binding;

import ch.ergon.android.util.binding.annotation.BoundField;
import ch.ergon.android.util.binding.annotation.InitBinding;
import ch.ergon.android.util.binding.annotation.LateBind;
import ch.ergon.android.util.binding.annotation.ValueChange;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

final class AnnotationScanner {

    /**
     * Throws IllegalArgumentException if the method lacks the annotation. Throws a
     * BindingException if the method does not take exactly one parameter whose type is Binder or a
     * subclass of it.
     */
    public static boolean checkOnInit(Method method) {
        InitBinding initBinding = method.getAnnotation(InitBinding.class);
        if (initBinding == null) {
            throw new IllegalArgumentException("Method must be annotated with @OnInit");
        }
        if (!matchesParams(method.getParameterTypes(), Binder.class)) {
            throw new BindingException.BadAnnotationMethodException("@OnInit", method, "public void <methodName>(Binding)");
        }
        return true;
    }

    /**
     * Same rule as checkOnInit, but for two parameters in order: a Binder type, then String. The
     * String receives the property given when the object is bound.
     */
    public static boolean checkOnLateBind(Method method) {
        LateBind lateBind = method.getAnnotation(LateBind.class);
        if (lateBind == null) {
            throw new IllegalArgumentException("Method must be annotated with @OnLateBind");
        }
        if (!matchesParams(method.getParameterTypes(), Binder.class, String.class)) {
            throw new BindingException.BadAnnotationMethodException("@OnLateBind", method, "public void <methodName>(Binding,String)");
        }
        return true;
    }

    /**
     * The single parameter may be BindingEvent or any subclass; that declared type later decides
     * which events reach the method.
     */
    public static boolean checkOnUpdate(Method method) {
        ValueChange valueChange = method.getAnnotation(ValueChange.class);
        if (valueChange == null) {
            throw new IllegalArgumentException("Method must be annotated with @OnUpdate");
        }
        if (!matchesParams(method.getParameterTypes(), BindingEvent.class)) {
            throw new BindingException.BadAnnotationMethodException("@OnUpdate", method, "public void <methodName>(<? extends Update>)");
        }
        return true;
    }

    public static List<Method> findAnnotatedMethods(Object object, Class<? extends Annotation> annotationType) {
        List<Method> methods = new ArrayList<>();
        // Classes are walked from the concrete class up to Object, so a subclass method is
        // collected first and a superclass method with the same signature is then skipped. Only
        // methods already collected can hide another, so an unannotated override does not hide an
        // annotated superclass method.
        for (Class<?> clazz : superclassChain(object.getClass())) {
            for (Method method : clazz.getDeclaredMethods()) {
                if (method.getAnnotation(annotationType) != null && !containsOverride(method, methods)) {
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    public static List<Field> findBindFields(Object object) {
        List<Field> fields = new ArrayList<>();
        // getDeclaredFields covers only fields declared on the object's own class, of any
        // visibility; inherited bound fields are not found.
        for (Field field : object.getClass().getDeclaredFields()) {
            BoundField boundField = field.getAnnotation(BoundField.class);
            // requireFinal never returns false: a bound field that is not final throws instead of
            // being skipped.
            if (boundField != null && requireFinal(field)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static List<Class<?>> superclassChain(Class<?> clazz) {
        List<Class<?>> classes = new ArrayList<>();
        while (clazz != null) {
            classes.add(clazz);
            clazz = clazz.getSuperclass();
        }
        return classes;
    }

    private static boolean sameSignature(Method m1, Method m2) {
        if (!m2.getName().equals(m1.getName())) {
            return false;
        }
        if (m2.getParameterTypes().length != m1.getParameterTypes().length) {
            return false;
        }
        for (int i = 0; i < m2.getParameterTypes().length; i++) {
            if (!m2.getParameterTypes()[i].equals(m1.getParameterTypes()[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean containsOverride(Method method, List<Method> methods) {
        for (Method m : methods) {
            if (sameSignature(method, m)) {
                return true;
            }
        }
        return false;
    }

    private static boolean requireFinal(Field field) {
        int modifiers = field.getModifiers();
        if (!Modifier.isFinal(modifiers)) {
            throw new BindingException.BadAnnotationFieldException("@Bind", field, "final");
        }
        return true;
    }

    /**
     * Each actual type must be the expected type or a subtype. For example, a StatusEvent
     * parameter matches an expected BindingEvent, but a parameter declared as Object does not.
     */
    private static boolean matchesParams(Class<?>[] actual, Class<?>... expected) {
        if (actual.length != expected.length) {
            return false;
        }
        for (int i = 0; i < actual.length; i++) {
            if (!expected[i].isAssignableFrom(actual[i])) {
                return false;
            }
        }
        return true;
    }

}
