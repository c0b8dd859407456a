/*
 * Colors an editor's text, together with the TextView with id R.id.unit in the same parent,
 * according to the EditorState it receives. A warning or error color takes precedence over the
 * edit-state color, except while the editor is EDITING.
 */
package ch.ergon.android.util.binding.editor;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import ch.ergon.android.util.binding.StatusEvent.Status;
import ch.ergon.android.util.binding.editor.InputEditor.EditState;

import de.trox.flowcheck.R;

/**
 * Changes the text and unit colors based on a view and its edit state.
 */
public class ColorUpdater implements EditorStateListener
{
    private final EditorStyle style;

    private final View view;

    private final TextView unitView;

    public ColorUpdater(final Spinner spinner, EditorStyle style)
    {
        view = spinner;
        // The unit view is looked up once in the parent at construction; if the layout has none it
        // stays null and is skipped when coloring.
        this.unitView = (TextView) ((View) spinner.getParent()).findViewById(R.id.unit);
        this.style = style;
    }

    public ColorUpdater(final TextView view, EditorStyle style)
    {
        this.view = view;
        this.unitView = (TextView) ((View) view.getParent()).findViewById(R.id.unit);
        this.style = style;
    }

    private void applyStateColor(final EditorState state)
    {
        int color;
        EditState editState = state.getEditState();
        switch (editState)
        {
        // Before a value is shown, colors are left untouched.
        case UNINITIALIZED:
            return;
        case INITIALIZED:
            color = style.getInitializedColor();
            break;
        case CHANGED:
            color = style.getChangedColor();
            break;
        case EDITING:
            color = style.getEditingColor();
            break;
        default:
            throw new IllegalStateException("Unknown editor state: " + editState);
        }
        applyColor(color);
    }

    private boolean applyValidationColor(final EditorState state)
    {
        int color;
        final Status status = state.getValidationState();
        switch (status)
        {
        // Both OK statuses return false so that update falls back to the edit-state color.
        case OK:
        case OK_WITH_STICKY_TEXT:
            return false;
        case WARNING:
            color = style.getWarningColor();
            break;
        case ERROR:
            color = style.getErrorColor();
            break;
        default:
            throw new IllegalStateException("Unknown validation state: " + status);
        }
        applyColor(color);
        return true;
    }

    private void applyColor(final int color)
    {
        TextView text = null;
        // A TextView is colored directly. For a Spinner, the text with id itemText inside the
        // spinner is colored if it exists, which covers the selected item's view.
        View view = this.view;
        if (view instanceof TextView)
        {
            text = (TextView) this.view;
            text.setTextColor(color);
        }
        else if (view instanceof Spinner)
        {
            text = (TextView) ((Spinner) this.view).findViewById(R.id.itemText);
            if (text != null)
            {
                text.setTextColor(color);
            }
        }
        if (unitView != null)
        {
            unitView.setTextColor(color);
        }
    }

    @Override
    public EditorStyle getStyle()
    {
        return style;
    }

    @Override
    public void update(final EditorState state)
    {
        // The check short-circuits: while EDITING, the validation color is not even applied. In
        // every other state, a WARNING or ERROR color wins and the edit-state color is applied
        // only when validation is OK.
        if (state.getEditState() == EditState.EDITING || !applyValidationColor(state))
        {
            applyStateColor(state);
        }
    }
}
