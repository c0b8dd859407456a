/*
 * Button action handler whose action does nothing. Availability is decided by
 * ActivityVisibilityChecker, and perform only checks its arguments.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.ActivityVisibilityChecker;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;

import kotlin.jvm.internal.Intrinsics;

/**
 * Empty condition to show the button
 */
final class EmptyWorkflowCondition implements DisplayParameter.ButtonActionHandler {
    public EmptyWorkflowCondition() {}

    @Override
    public boolean isAvailable(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
        // Passes this handler itself, along with the activity and both configurations, so the
        // checker makes the whole decision.
        return ActivityVisibilityChecker.isAvailable(this, activity, originalConfiguration, editedConfiguration);
    }

    @Override
    public void perform(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
        // A null argument throws here. With valid arguments the call has no further effect.
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(originalConfiguration, "originalConfiguration");
        Intrinsics.checkNotNullParameter(editedConfiguration, "editedConfiguration");
    }
}
