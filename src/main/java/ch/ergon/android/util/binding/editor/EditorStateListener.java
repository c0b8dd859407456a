package ch.ergon.android.util.binding.editor;

/**
 * Receives the editor's shared EditorState after each edit-state or validation change.
 */
public interface EditorStateListener {

    EditorStyle getStyle();

    /**
     * Called when the state of an editor changes.
     *
     * @param state The current editor state
     */
    void update(EditorState state);
}
