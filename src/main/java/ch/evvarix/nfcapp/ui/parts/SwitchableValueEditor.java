/*
 * A SwitchableEditor that passes editing, state rendering and binding callbacks on to a delegate
 * that is set after construction. It also owns the ParameterViewHolder whose root and label and
 * unit texts it manages itself. Every forwarding method reads the delegate, so setDelegate must
 * run before them. ValueEditorFactory calls setLabels, then setDelegate, then setStateRenderer.
 * The binding annotations sit on this class's methods, and each of them only relays to the
 * delegate.
 */
package ch.evvarix.nfcapp.ui.parts;

import android.view.View;
import android.widget.TextView;

import ch.ergon.android.util.binding.Binder;
import ch.ergon.android.util.binding.StatusEvent;
import ch.ergon.android.util.binding.ValueChangeEvent;
import ch.ergon.android.util.binding.annotation.InitBinding;
import ch.ergon.android.util.binding.annotation.LateBind;
import ch.ergon.android.util.binding.annotation.ValueChange;
import ch.ergon.android.util.binding.editor.BoundEditor;
import ch.ergon.android.util.binding.editor.EditorStateListener;
import ch.ergon.android.util.binding.editor.SwitchableEditor;

public final class SwitchableValueEditor<V> implements SwitchableEditor<V> {

    /**
     * Stays null until setDelegate is called.
     */
    private SwitchableEditor<V> delegate;

    private final ParameterViewHolder viewHolder;

    public SwitchableValueEditor(ParameterViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public void setEditMode(boolean edit) {
        delegate.setEditMode(edit);
    }

    @Override
    public void setStateRenderer(EditorStateListener stateRenderer) {
        delegate.setStateRenderer(stateRenderer);
    }

    @Override
    public boolean isInitialized() {
        // Gives the delegate's initialization state, not this wrapper's.
        BoundEditor<V> b = delegate;
        return b.isInitialized();
    }

    @Override
    public View getEditorView() {
        return delegate.getEditorView();
    }

    @Override
    public View getDisplayView() {
        return delegate.getDisplayView();
    }

    /**
     * Gives the holder's root, the whole parameter row, while the editor and display views come
     * from the delegate.
     */
    @Override
    public View getView() {
        return viewHolder.getRoot();
    }

    @Override
    public EditorStateListener getStateRenderer() {
        return delegate.getStateRenderer();
    }

    /**
     * fromLabel goes to both the display label and the editor label, and toLabel to both unit
     * views. Views the holder does not have are skipped.
     */
    public final void setLabels(String fromLabel, String toLabel) {
        TextView displayLabel = viewHolder.getDisplayLabel();
        if (displayLabel != null) {
            displayLabel.setText(fromLabel);
        }

        TextView displayUnit = viewHolder.getDisplayUnit();
        if (displayUnit != null) {
            displayUnit.setText(toLabel);
        }

        TextView editorLabel = viewHolder.getEditorLabel();
        if (editorLabel != null) {
            editorLabel.setText(fromLabel);
        }

        TextView editorUnit = viewHolder.getEditorUnit();
        if (editorUnit != null) {
            editorUnit.setText(toLabel);
        }
    }

    public final void setDelegate(SwitchableEditor<V> delegate) {
        this.delegate = delegate;
    }

    @Override
    @InitBinding
    public void onInitBinding(Binder binder) {
        delegate.onInitBinding(binder);
    }

    @Override
    @LateBind
    public void onLateBind(Binder binder, String propertyName) {
        delegate.onLateBind(binder, propertyName);
    }

    /**
     * Relays switch-mode changes bound to the property "SwitchableValue.SwitchState".
     */
    @Override
    @ValueChange(propertyName = "SwitchableValue.SwitchState")
    public void onSwitchStateChange(ValueChangeEvent<SwitchableEditor.SwitchMode> change) {
        delegate.onSwitchStateChange(change);
    }

    @Override
    @ValueChange(propertyName = "?")
    public void onValueChange(ValueChangeEvent<V> change) {
        delegate.onValueChange(change);
    }

    @Override
    @ValueChange(propertyName = "?")
    public void validated(StatusEvent v) {
        delegate.validated(v);
    }
}
