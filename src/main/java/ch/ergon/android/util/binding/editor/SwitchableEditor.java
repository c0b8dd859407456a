/*
 * Input editor that owns both a display view and an editor view for one value, exposed through
 * getDisplayView and getEditorView. EditorFactory sets its starting mode with setEditMode, and
 * onSwitchStateChange receives SwitchMode events.
 */
package ch.ergon.android.util.binding.editor;

import android.view.View;

import ch.ergon.android.util.binding.Binder;
import ch.ergon.android.util.binding.StatusEvent;
import ch.ergon.android.util.binding.ValueChangeEvent;
import ch.ergon.android.util.binding.annotation.InitBinding;
import ch.ergon.android.util.binding.annotation.LateBind;
import ch.ergon.android.util.binding.annotation.ValueChange;

/**
 * Editor that can switch between a display and input field.
 *
 * @param <V> The type of the value held by this editor.
 */
public interface SwitchableEditor<V> extends InputEditor<V> {

    enum SwitchMode {
        DISPLAY,
        EDIT;
    }

    @InitBinding
    @Override
    void onInitBinding(Binder binder);

    @LateBind
    @Override
    void onLateBind(Binder binder, String name);

    /**
     * EditorFactory calls this once after building, with bit 0 of its applied flag.
     */
    void setEditMode(boolean value);

    View getDisplayView();

    View getEditorView();

    @ValueChange(propertyName = "?")
    @Override
    void onValueChange(ValueChangeEvent<V> event);

    /**
     * Unlike the other callbacks here, it is declared with a fixed property name instead of "?".
     */
    @ValueChange(propertyName = "SwitchableValue.SwitchState")
    void onSwitchStateChange(ValueChangeEvent<SwitchMode> event);

    @ValueChange(propertyName = "?")
    @Override
    void validated(StatusEvent event);
}
