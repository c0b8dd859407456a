package ch.evvarix.nfcapp.model.ui;

import android.app.Activity;

import ch.evvarix.nfcapp.model.config.Configuration;

/**
 * Helpers to check if an [Activity] should be shown or not.
 */
public final class ActivityVisibilityChecker {

    // Currently always allows showing.
    public static boolean isAvailable(
            DisplayParameter.ButtonActionHandler actionHandler,
            Activity activity,
            Configuration configuration,
            Configuration previousConfiguration) {
        // None of the arguments are read; the result is the same for every caller.
        return true;
    }
}
