/*
 * Event carrying the old and new value of a property plus a sticky flag. Its factories cover a
 * first value, a real change, and sticky events.
 */
package ch.ergon.android.util.binding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Objects;

public class ValueChangeEvent<T> extends BindingEvent {

    @Nullable
    private final T oldValue;
    @Nullable
    private final T newValue;

    private final boolean sticky;

    protected ValueChangeEvent(@NonNull Object source, @NonNull String property, @Nullable T oldValue, @Nullable T newValue, boolean sticky) {
        super(source, property);
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.sticky = sticky;
    }

    /**
     * The old value is null and sticky is false.
     */
    public static <T> ValueChangeEvent<T> createInitial(@NonNull Object source, @NonNull String property, @NonNull T newValue) {
        return new ValueChangeEvent<>(source, property, null, newValue, false);
    }

    /**
     * Returns null when the values are equal by equals, nulls included; for example (3, 3) gives
     * null. Binder.post rejects null, so callers must check the result before posting.
     */
    public static <T> ValueChangeEvent<T> createChange(@NonNull Object source, @NonNull String property, @Nullable T oldValue, @NonNull T newValue) {
        if (Objects.equal(oldValue, newValue)) {
            return null;
        }
        return new ValueChangeEvent<>(source, property, oldValue, newValue, false);
    }

    /**
     * Old and new are the same object, and sticky is true.
     */
    public static <T> ValueChangeEvent<T> createSticky(@NonNull Object source, @NonNull String property, @NonNull T value) {
        return new ValueChangeEvent<>(source, property, value, value, true);
    }

    /**
     * Unlike createChange, this never returns null, even for equal values.
     */
    public static <T> ValueChangeEvent<T> createStickyChange(@NonNull Object source, @NonNull String property, @Nullable T oldValue, @Nullable T newValue) {
        return new ValueChangeEvent<>(source, property, oldValue, newValue, true);
    }

    @NonNull
    public T getNewValue() {
        return newValue;
    }

    @Nullable
    public T getOldValue() {
        return oldValue;
    }

    public boolean isSticky() {
        return sticky;
    }

    @Override
    public String toString() {
        return String.format("%s (%s -> %s)", super.toString(), oldValue, newValue);
    }

}
