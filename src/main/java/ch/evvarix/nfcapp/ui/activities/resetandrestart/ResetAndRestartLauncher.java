/*
 * Builds intents for ResetAndRestartActivity that carry the device configuration and the chosen
 * action, then launches that activity for a result under request code 12.
 */
package ch.evvarix.nfcapp.ui.activities.resetandrestart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ch.evvarix.nfcapp.model.config.Configuration;

public final class ResetAndRestartLauncher {
    public static Intent createIntent(Context context, Configuration config, RestartAction action) {
        return new Intent()
                .setClassName(context.getApplicationContext(), ResetAndRestartActivity.class.getName())
                .putExtra("deviceConfiguration", config.toBundle())
                .putExtra("restartAndResetAction", action.name());
    }

    public static void resetDevice(Activity activity, Configuration originalConfiguration) {
        // Any activity this one started with request code 12, such as an earlier reset or restart
        // screen, is closed before the new one opens with the same code.
        activity.finishActivity(12);
        activity.startActivityForResult(
                createIntent(
                        activity,
                        originalConfiguration,
                        RestartAction.RESET
                ), 12);
    }

    /**
     * This follows the same flow as resetDevice; both use request code 12, so the code alone does
     * not show which action produced a result.
     */
    public static void restartDevice(Activity activity, Configuration originalConfiguration) {
        activity.finishActivity(12);
        activity.startActivityForResult(
                createIntent(
                        activity,
                        originalConfiguration,
                        RestartAction.RESTART
                ), 12);
    }
}
