/*
 * Mutable holder for an editor's edit state, validation status and message, which
 * EditorStateListener.update reads. BaseEditor keeps one instance and changes it in place, so a
 * listener that keeps the reference sees later changes.
 */
package ch.ergon.android.util.binding.editor;

import ch.ergon.android.util.binding.StatusEvent.Status;
import ch.ergon.android.util.binding.editor.InputEditor.EditState;

public class EditorState
{

    private EditState editState;

    private Status validationState;

    /**
     * May be null: BaseEditor starts with no message, and setValidation stores whatever text the
     * status event carries.
     */
    private String message;

    public EditorState(final EditState editState, final Status validationState, final String message)
    {
        super();
        this.editState = editState;
        this.validationState = validationState;
        this.message = message;
    }

    public EditState getEditState()
    {
        return editState;
    }

    public Status getValidationState()
    {
        return validationState;
    }

    public String getMessage()
    {
        return message;
    }

    public void setEditState(final EditState editState)
    {
        this.editState = editState;
    }

    public void setValidationState(final Status validationState)
    {
        this.validationState = validationState;
    }

    public void setMessage(final String message)
    {
        this.message = message;
    }

}
