package ch.ergon.android.util.ui;

/**
 * String helpers for text shown in views.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Cuts text to at most maxLength chars; shorter text is returned unchanged.
     */
    public static String truncate(String text, int maxLength) {
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }
}
