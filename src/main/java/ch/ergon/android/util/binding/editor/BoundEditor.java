package ch.ergon.android.util.binding.editor;

import android.view.View;

import ch.ergon.android.util.binding.Binder;
import ch.ergon.android.util.binding.ValueChangeEvent;
import ch.ergon.android.util.binding.annotation.LateBind;
import ch.ergon.android.util.binding.annotation.ValueChange;

/**
 * Binds value changes into a UI element.
 *
 * @param <V> The type of the value that is bound
 */
public interface BoundEditor<V> {

    /**
     * @return {@code true} if this editor's bound value has been initialized.
     */
    boolean isInitialized();

    /**
     * Returns the underlying view of this editor.
     *
     * @return the view managed by this editor
     */
    View getView();

    /**
     * Binds to a value with the given name.
     *
     * @param binder The binder
     * @param name The property name
     */
    @LateBind
    void onLateBind(Binder binder, String name);

    /**
     * Called when a new value has been bound, or an existing value has been modified.
     *
     * @param event the event
     */
    @ValueChange(propertyName = "?")
    void onValueChange(final ValueChangeEvent<V> event);
}
