/*
 * An EditorStyle set up with color resources for the initial, changed, editing, warning and error
 * states. It also holds the error background drawable loaded from resources. No drawable is set
 * for the editing state, so getEditingBackground returns null.
 */
package ch.evvarix.nfcapp.ui.parts;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import ch.ergon.android.util.binding.editor.EditorStyle;

import de.trox.flowcheck.R;

public class ParameterEditorStyle extends EditorStyle {

    private final Drawable editingBackground;
    private final Drawable errorBackground;

    private final int labelColor = R.color.parameter_label;

    public ParameterEditorStyle(Context context) {
        super(context, R.color.parameter_editor_initial, R.color.parameter_editor_changed, R.color.parameter_editor_editing, R.color.parameter_editor_warning, R.color.parameter_editor_error);
        editingBackground = null;
        errorBackground = ContextCompat.getDrawable(context, R.drawable.parameter_error_bg);
    }

    public Drawable getEditingBackground() {
        return editingBackground;
    }

    public Drawable getErrorBackground() {
        return errorBackground;
    }
}
