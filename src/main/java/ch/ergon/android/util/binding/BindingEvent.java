/*
 * Base event carrying the source object and the name of the property it concerns; Binder selects
 * handlers for it through appliesTo.
 */
package ch.ergon.android.util.binding;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.util.EventObject;

public class BindingEvent extends EventObject {

    @NonNull
    private final String property;

    protected BindingEvent(@NonNull Object source, @NonNull String property) {
        super(source);
        Preconditions.checkNotNull(property);
        this.property = property;
    }

    @NonNull
    public String getProperty() {
        return property;
    }

    // A property of "*" matches every event property.
    public boolean appliesTo(@NonNull String property, @NonNull Class<?> updateType) {
        // Both checks must pass. The type check uses the event's runtime class, so a handler
        // declared for BindingEvent receives every event for its property.
        boolean forProperty = this.property.equals(property) || "*".equals(property);
        boolean instanceOf = updateType.isAssignableFrom(getClass());
        return forProperty && instanceOf;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[property=" + getProperty() + "]";
    }

}
