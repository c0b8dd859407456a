/*
 * Enumerates the log categories, each carrying a fixed label string returned by getLabel.
 */
package ch.ergon.android.util;

/**
 * Log categories and their labels.
 */
public enum LogCategory {
    DEBUG("_Debug_"),
    ERROR("_All_Errors_"),
    PROFILE_ERROR("_Profile_Errors_");
    private final String label;

    LogCategory(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
