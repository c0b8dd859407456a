/*
 * Links one display parameter's button to the trending screen. Availability comes from the shared
 * visibility checker, given the activity and both configurations. Performing the action passes
 * only the activity, the original configuration and the stored parameter to the trending
 * navigation function, so unsaved edits play no part in which screen opens.
 */
package ch.evvarix.nfcapp.ui.activities.trending;

import android.app.Activity;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.ActivityVisibilityChecker;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;

import kotlin.jvm.internal.Intrinsics;

/**
 * Button of a parameter with trending support: opens the trending screen for that parameter.
 */
public final class TrendingAction implements DisplayParameter.ButtonActionHandler {
    private final DisplayParameter displayParameter;

    public TrendingAction(DisplayParameter displayParameter) {
        // Throws at once on null, so a missing parameter shows up at construction rather than on
        // the first tap.
        Intrinsics.checkNotNullParameter(displayParameter, "displayParameter");
        this.displayParameter = displayParameter;
    }

    @Override
    public boolean isAvailable(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
        return ActivityVisibilityChecker.isAvailable(this, activity, originalConfiguration, editedConfiguration);
    }

    @Override
    public void perform(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(originalConfiguration, "originalConfiguration");
        TrendingNavigationKt.startTrending(activity, originalConfiguration, displayParameter);
    }
}
