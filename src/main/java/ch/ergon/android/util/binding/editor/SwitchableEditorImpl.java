/*
 * Flips a two-child ViewSwitcher between a display layout and an edit layout, and forwards binding
 * callbacks to a display editor and an input editor. Both editors are null until init runs, so
 * every method that uses them fails with a NullPointerException before that. The state field
 * tracks which child is showing and changes only together with showNext. On a ViewSwitcher
 * showNext toggles between the two children.
 */
package ch.ergon.android.util.binding.editor;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import ch.ergon.android.util.binding.Binder;
import ch.ergon.android.util.binding.StatusEvent;
import ch.ergon.android.util.binding.ValueChangeEvent;
import ch.ergon.android.util.binding.annotation.InitBinding;
import ch.ergon.android.util.binding.annotation.LateBind;
import ch.ergon.android.util.binding.annotation.ValueChange;

import de.trox.flowcheck.R;

/**
 * Internal class for the implementation of {@link SwitchableEditor}
 *
 * @param <V> data type
 */
public class SwitchableEditorImpl<V> implements SwitchableEditor<V> {

    private final ViewSwitcher switcher;
    private BoundEditor<V> displayField;
    private InputEditor<V> editField;
    /**
     * Mode of the child that is currently showing; it must stay in step with the switcher.
     */
    private SwitchMode state;
    /**
     * While this is true, switch events are dropped rather than deferred, so the layout only
     * catches up on the next event whose mode differs from state.
     */
    private boolean editing;

    /**
     * Wraps the given switcher; the fields are set later by {@link #init}.
     *
     * @param switcher switcher holding the display and the edit layout
     */
    public SwitchableEditorImpl(ViewSwitcher switcher) {
        this.switcher = switcher;
        // determine state by returned layout
        boolean showingDisplay = switcher.getCurrentView().findViewById(R.id.displayView) != null;
        state = showingDisplay ? SwitchMode.DISPLAY : SwitchMode.EDIT;
        editing = false;
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.editing = editMode;
    }

    @Override
    public void setStateRenderer(EditorStateListener listener) {
        editField.setStateRenderer(listener);
    }

    @Override
    public boolean isInitialized() {
        return displayField.isInitialized();
    }

    @Override
    public View getDisplayView() {
        return displayField.getView();
    }

    @Override
    public View getEditorView() {
        return editField.getView();
    }

    @Override
    public View getView() {
        return switcher;
    }

    @Override
    public EditorStateListener getStateRenderer() {
        return editField.getStateRenderer();
    }

    void init(BoundEditor<V> displayField, InputEditor<V> editField) {
        this.displayField = displayField;
        this.editField = editField;

        // install coloring state listener: extends provided listener adding coloring of a TextView
        TextView valueView = (TextView) displayField.getView();
        EditorStateListener stateListener = editField.getStateRenderer();
        EditorTextStyler styler = new EditorTextStyler(stateListener, valueView);
        // Requires the display view to be a TextView (otherwise ClassCastException) and reads the
        // edit field's renderer at this point, so a renderer set later replaces the coloring
        // wrapper.
        setStateRenderer(styler);
    }

    @Override
    @InitBinding
    public void onInitBinding(Binder binder) {
        // Only the edit field takes part in init binding.
        editField.onInitBinding(binder);
    }

    @Override
    @LateBind
    public void onLateBind(Binder binder, String path) {
        displayField.onLateBind(binder, path);
        editField.onLateBind(binder, path);
    }

    @Override
    @ValueChange(propertyName = "SwitchableValue.SwitchState")
    public void onSwitchStateChange(ValueChangeEvent<SwitchMode> event) {
        SwitchMode value = event.getNewValue();
        // Example: state is DISPLAY, an EDIT event arrives while not editing, so state becomes
        // EDIT and the switcher flips once; a repeated EDIT event then flips nothing.
        if (!editing) {
            // only switch views if user is not editing
            if (state != value) {
                state = value;
                switcher.showNext();
            }
        }
    }

    @Override
    @ValueChange(propertyName = "?")
    public void onValueChange(ValueChangeEvent<V> event) {
        displayField.onValueChange(event);
        // A change that the edit field raised itself is not passed back to it.
        if (event.getSource() != editField) {
            editField.onValueChange(event);
        }
    }

    @Override
    @ValueChange(propertyName = "?")
    public void validated(StatusEvent event) {
        // Validation status goes only to the edit field.
        editField.validated(event);
    }
}
