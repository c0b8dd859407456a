package ch.ergon.android.util.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

/**
 * Focus, soft keyboard and view lookup helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void clearFocus(View view) {
        view.clearFocus();
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard of the focused view, or of the window when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        hideKeyboard(view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    @Nullable
    public static View findChildView(View parent, int id) {
        return parent.findViewById(id);
    }

    @Nullable
    public static View findView(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * Looks for id inside the child childId of root; null when either is missing.
     */
    @Nullable
    public static View findView(View root, int childId, int id) {
        View child = root.findViewById(childId);
        return child != null ? child.findViewById(id) : null;
    }
}
