/*
 * Wraps another state listener so that each editor state update goes to it first and then sets the
 * text color of a value view and of the unit view beside it. The colors come from the wrapped
 * listener's style, read once when this styler is built. UNINITIALIZED leaves both colors
 * unchanged, and EDITING colors only the value view.
 */
package ch.ergon.android.util.binding.editor;

import android.view.View;
import android.widget.TextView;

import de.trox.flowcheck.R;

/**
 * Used internally to style a TextView.
 */
class EditorTextStyler implements EditorStateListener {

    private final EditorStateListener delegate;
    private final TextView valueView;
    private final TextView unitView;
    private final EditorStyle colors;

    public EditorTextStyler(EditorStateListener delegate, TextView valueView) {
        this.delegate = delegate;
        this.valueView = valueView;
        // The value view's parent must be a View; when that parent has no child with the unit id,
        // unitView stays null, which is why each use is checked.
        this.unitView = ((View) valueView.getParent()).findViewById(R.id.unit);
        this.colors = delegate.getStyle();
    }

    private void applyState(EditorState editorState) {
        InputEditor.EditState state = editorState.getEditState();

        if (state == InputEditor.EditState.UNINITIALIZED) {
            // empty
        } else if (state == InputEditor.EditState.INITIALIZED) {
            valueView.setTextColor(colors.getInitializedColor());
            if (unitView != null) {
                unitView.setTextColor(colors.getInitializedColor());
            }
        } else if (state == InputEditor.EditState.CHANGED) {
            valueView.setTextColor(colors.getChangedColor());
            if (unitView != null) {
                unitView.setTextColor(colors.getChangedColor());
            }
        } else if (state == InputEditor.EditState.EDITING) {
            // The unit view keeps whatever color it had before editing began.
            valueView.setTextColor(colors.getEditingColor());
        } else {
            // type safety
            throw new IllegalStateException("Unknown editor state: " + state);
        }
    }

    @Override
    public EditorStyle getStyle() {
        return colors;
    }

    @Override
    public void update(EditorState editorState) {
        // The delegate runs first, so if it also sets text colors on these views, the colors set
        // below win.
        delegate.update(editorState);
        applyState(editorState);
    }
}
