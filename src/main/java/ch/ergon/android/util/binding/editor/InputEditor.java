/*
 * Extends BoundEditor with what an editable field needs: a state renderer, a binder to post edits
 * to, and validation results.
 */
package ch.ergon.android.util.binding.editor;

import ch.ergon.android.util.binding.Binder;
import ch.ergon.android.util.binding.StatusEvent;
import ch.ergon.android.util.binding.ValueChangeEvent;
import ch.ergon.android.util.binding.annotation.InitBinding;
import ch.ergon.android.util.binding.annotation.LateBind;
import ch.ergon.android.util.binding.annotation.ValueChange;

public interface InputEditor<V> extends BoundEditor<V>
{
    enum EditState
    {
        /**
         * UNINITIALIZED until a first value is shown; then INITIALIZED or CHANGED, depending on
         * whether the view matches the bound value; EDITING while a text editor has focus.
         */
        UNINITIALIZED, INITIALIZED, CHANGED, EDITING;
    }

    void setStateRenderer(EditorStateListener listener);

    EditorStateListener getStateRenderer();

    @InitBinding
    void onInitBinding(Binder binder);

    @LateBind
    @Override
    void onLateBind(Binder binder, String name);

    @ValueChange(propertyName = "?")
    @Override
    void onValueChange(ValueChangeEvent<V> event);

    @ValueChange(propertyName = "?")
    void validated(StatusEvent event);
}
