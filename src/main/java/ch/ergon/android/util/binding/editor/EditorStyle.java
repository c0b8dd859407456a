/*
 * Immutable set of five colors that ColorUpdater chooses from by state. The initialized, changed
 * and editing colors follow the edit state, and the warning and error colors follow validation.
 * They are ARGB ints, given directly or resolved once from color resources.
 */
package ch.ergon.android.util.binding.editor;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

public class EditorStyle {

    /**
     * Arguments follow the constructor order: initialized, changed, editing, warning, error.
     */
    public static final EditorStyle DEFAULT = new EditorStyle(Color.TRANSPARENT, 0xff437fa3, 0xff0393d9, 0xffff6600, 0xff00ff00);

    private final int initializedColor;
    private final int changedColor;
    private final int editingColor;
    private final int warningColor;
    private final int errorColor;

    public EditorStyle(final int initializedColor, final int changedColor, final int editingColor, final int warningColor,
                    final int errorColor) {
        this.initializedColor = initializedColor;
        this.changedColor = changedColor;
        this.editingColor = editingColor;
        this.warningColor = warningColor;
        this.errorColor = errorColor;
    }

    /**
     * Resolves each resource id through ContextCompat at construction, so later theme or
     * configuration changes of the context do not reach this instance. The ids go in the same
     * order as in the int constructor.
     */
    public EditorStyle(final Context context, final int initializedColorResId, final int changedColorResId,
                    final int editingColorResId, final int warningColorResId, final int errorColorResId) {
        this(ContextCompat.getColor(context, initializedColorResId), ContextCompat
                        .getColor(context, changedColorResId), ContextCompat
                                        .getColor(context, editingColorResId), ContextCompat
                                                        .getColor(context, warningColorResId), ContextCompat
                                                                        .getColor(context, errorColorResId));
    }

    public int getChangedColor() {
        return changedColor;
    }

    public int getEditingColor() {
        return editingColor;
    }

    public int getInitializedColor() {
        return initializedColor;
    }

    public int getErrorColor() {
        return errorColor;
    }

    public int getWarningColor() {
        return warningColor;
    }

}
