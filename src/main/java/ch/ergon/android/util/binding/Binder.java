/*
 * Annotation-driven event hub: bind registers an object graph, initialize runs its init hooks, and
 * post delivers events to handler methods. Binding scans an object for @ValueChange handlers and
 * recurses into its @BoundField fields, using each field's property name. It records at most one
 * @InitBinding method per object. It calls a @LateBind method right away when a handler takes its
 * property from the bind call. Posted events go through a FIFO queue that only the outermost post
 * drains, so events posted from inside a handler are delivered after the current one finishes.
 * Targets live in hash sets, so delivery order among them is unspecified.
 */
package ch.ergon.android.util.binding;

import androidx.annotation.Nullable;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import ch.ergon.android.util.binding.annotation.BoundField;
import ch.ergon.android.util.binding.annotation.InitBinding;
import ch.ergon.android.util.binding.annotation.LateBind;
import ch.ergon.android.util.binding.annotation.ValueChange;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class Binder {

    /**
     * When set, notified with each target that accepted an event, right after that target's
     * handler has run.
     */
    @Nullable
    private EventDispatcher dispatcher;

    /**
     * Keeps the event being delivered at its head until its delivery ends; post relies on that to
     * detect calls made from inside a handler.
     */
    private final LinkedList<BindingEvent> queue = new LinkedList<>();
    /**
     * Set semantics drop a second registration of the same object, method and property, so binding
     * an object twice does not double its deliveries.
     */
    private final Set<UpdateTarget> updateTargets = new HashSet<>();
    private final Set<InitTarget> initTargets = new HashSet<>();
    private boolean initialized;

    // Property used when an object is bound without an explicit property name.
    private static final String DEFAULT_PROPERTY = null;

    protected Binder() {
    }

    public static Binder create() {
        return new Binder();
    }

    /**
     * The head event is peeked, not polled, so the queue keeps at least one entry during delivery;
     * a post from inside a handler then sees a size above one and only enqueues. Example: the
     * handler for A posts B, the queue becomes [A, B] and post returns; after A finishes, the loop
     * removes A and delivers B. If a stale head were left behind after a failure, every later post
     * would see a size above one and return without delivering.
     */
    private void drainQueue() {
        while (!queue.isEmpty()) {
            BindingEvent event = queue.peekFirst();
            try {
                for (UpdateTarget target : updateTargets) {
                    boolean dispatched = target.dispatch(event);
                    if (dispatcher != null && dispatched) {
                        dispatcher.dispatch(target, event);
                    }
                }
            } catch (RuntimeException | Error e) {
                // A failing handler abandons the pending events so later posts are delivered.
                queue.clear();
                throw e;
            }
            queue.removeFirst();
        }
    }

    /**
     * An object may have at most one init method, counting inherited ones a subclass does not
     * hide. None is fine; two or more throw before anything is registered.
     */
    private void registerInit(Object object) {
        List<Method> initMethods = AnnotationScanner.findAnnotatedMethods(object, InitBinding.class);
        if (initMethods.isEmpty()) {
            return;
        }
        if (initMethods.size() > 1) {
            throw new BindingException.MultipleInitException(initMethods);
        }
        Method method = initMethods.get(0);
        initTargets.add(new InitTarget(object, method));
    }

    /**
     * Fields are handled before the object's own handlers. The late-bind method runs during this
     * call and receives this binder together with the property.
     */
    private void registerBindings(Object object, String property) {
        List<Field> bindFields = AnnotationScanner.findBindFields(object);
        for (Field field : bindFields) {
            bindField(object, field);
        }
        boolean lateBinding = false;
        List<Method> onUpdates = AnnotationScanner.findAnnotatedMethods(object, ValueChange.class);
        for (Method method : onUpdates) {
            UpdateTarget target = new UpdateTarget(object, method, property);
            // A single late-binding handler is enough to trigger the object's @LateBind method,
            // and it runs once, not once per handler.
            lateBinding |= target.lateBinding;
            updateTargets.add(target);
        }
        if (lateBinding) {
            registerLateBind(object, property);
        }
    }

    /**
     * The field's value is bound as its own object under the property named by the field's
     * annotation, and its init method is registered. A null value fails inside the scanner when it
     * asks for the value's class.
     */
    private void bindField(Object object, Field field) {
        try {
            BoundField boundField = field.getAnnotation(BoundField.class);
            String property = boundField.propertyName();
            Object value = field.get(object);
            registerBindings(value, property);
            registerInit(value);
        } catch (IllegalAccessException e) {
            throw new BindingException(e);
        }
    }

    /**
     * Runs immediately during bind, not at initialize. An object with late-binding handlers but no
     * late-bind method is simply skipped here.
     */
    private void registerLateBind(Object object, String property) {
        List<Method> lateBindMethods = AnnotationScanner.findAnnotatedMethods(object, LateBind.class);
        if (lateBindMethods.isEmpty()) {
            return;
        }
        if (lateBindMethods.size() > 1) {
            throw new BindingException.MultipleLateBindException(lateBindMethods);
        }
        Method method = lateBindMethods.get(0);
        AnnotationScanner.checkOnLateBind(method);
        ReflectionTarget lateBindTarget = new ReflectionTarget(object);
        lateBindTarget.invokeTarget(method, this, property);
    }

    private Binder bindObject(Object object, String property) {
        registerBindings(object, property);
        registerInit(object);
        return this;
    }

    /**
     * Binds with a null property, so any late-binding handler on the object fails with
     * NoPropertyException, because its property can only come from the bind call.
     */
    public Binder bind(Object object) {
        Preconditions.checkNotNull(object);
        return bindObject(object, DEFAULT_PROPERTY);
    }

    /**
     * Example: bind(view, "name") routes a handler annotated with property "?" to events for
     * "name". Handlers that name their own property ignore the argument.
     */
    public Binder bind(Object object, String property) {
        Preconditions.checkNotNull(object);
        Preconditions.checkNotNull(property);
        return bindObject(object, property);
    }

    /**
     * Calls every registered init method with this binder, in unspecified order. Calling it again
     * calls them again, and the flag is set only if none throws.
     */
    public void initialize() {
        for (InitTarget target : initTargets) {
            target.invoke(this);
        }
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Removes targets only; queued events, the dispatcher and the initialized flag stay as they
     * are.
     */
    public void clear() {
        initTargets.clear();
        updateTargets.clear();
    }

    public void post(BindingEvent bindingEvent) {
        Preconditions.checkNotNull(bindingEvent);
        queue.addLast(bindingEvent);
        if (queue.size() > 1) {
            // We are already dispatching an event,
            // so return immediately
            return;
        }
        drainQueue();
    }

    /**
     * Wraps a bound object. Equality and hash use that object's identity, so two distinct objects
     * that are equal() count as separate targets.
     */
    private static class ReflectionTarget {

        private final Object target;

        protected ReflectionTarget(Object target) {
            this.target = target;
        }

        protected boolean isTarget(Object object) {
            return target == object;
        }

        /**
         * setAccessible lets private handler methods be called. An exception thrown by the handler
         * arrives wrapped in the checked InvocationTargetException, so it reaches callers wrapped
         * again in RuntimeException; unchecked exceptions from invoke itself pass through
         * unchanged.
         */
        protected Object invokeTarget(Method method, Object... args) {
            try {
                method.setAccessible(true);
                return method.invoke(this.target, args);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ReflectionTarget) {
                ReflectionTarget other = (ReflectionTarget) o;
                return isTarget(other.target);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(target);
        }

    }

    private static class UpdateTarget extends ReflectionTarget {

        private final String property;
        private final Method method;

        /**
         * Computed once from the annotation so that registerBindings can decide whether to call
         * the late-bind method.
         */
        private final boolean lateBinding;

        UpdateTarget(Object target, Method method, String property) {
            super(target);
            AnnotationScanner.checkOnUpdate(method);
            this.method = method;
            this.property = resolveProperty(method, property);
            this.lateBinding = isLateBinding(method);
        }

        /**
         * Example: annotation property "?" with bind property "name" gives "name"; annotation
         * property "price" gives "price" whatever was passed to bind.
         */
        private String resolveProperty(Method method, String property) {
            String resolvedProperty = property;
            if (!isLateBinding(method)) {
                resolvedProperty = method.getAnnotation(ValueChange.class).propertyName();
            }
            if (resolvedProperty == null) {
                throw new BindingException.NoPropertyException(method);
            }
            return resolvedProperty;
        }

        // A property name of "?" marks a method whose property is given at bind time.
        private boolean isLateBinding(Method method) {
            return "?".equals(method.getAnnotation(ValueChange.class).propertyName());
        }

        /**
         * An object never receives events whose source is itself. The handler's declared parameter
         * type acts as a filter: a handler taking StatusEvent ignores a ValueChangeEvent for the
         * same property.
         */
        boolean dispatch(BindingEvent event) {
            Object source = event.getSource();
            Class<?> updateType = method.getParameterTypes()[0];
            if (!isTarget(source) && event.appliesTo(property, updateType)) {
                invokeTarget(method, event);
                return true;
            }
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof UpdateTarget) {
                UpdateTarget other = (UpdateTarget) o;
                return super.equals(other)
                        && Objects.equal(property, other.property)
                        && Objects.equal(method, other.method);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(super.hashCode(), property, method);
        }

        @Override
        public String toString() {
            return String.format("@OnUpdate(%s)[%s.%s]", property, method.getDeclaringClass().getSimpleName(), method.getName());
        }

    }

    /**
     * Holds the init method of one bound object. The signature is checked at construction, so a
     * bad one fails during bind rather than at initialize.
     */
    private static class InitTarget extends ReflectionTarget {

        private final Method method;

        InitTarget(Object target, Method method) {
            super(target);
            AnnotationScanner.checkOnInit(method);
            this.method = method;
        }

        boolean invoke(Binder binder) {
            invokeTarget(method, binder);
            return true;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof InitTarget) {
                InitTarget other = (InitTarget) o;
                return super.equals(other)
                        && Objects.equal(method, other.method);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(super.hashCode(), method);
        }

        @Override
        public String toString() {
            return String.format("@OnInit[%s.%s]", method.getDeclaringClass().getSimpleName(), method.getName());
        }

    }

}
