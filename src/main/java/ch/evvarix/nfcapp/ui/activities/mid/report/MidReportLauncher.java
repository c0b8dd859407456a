/*
 * Builds the intent that opens MidReportActivity with the device configuration attached as a
 * bundle extra, and starts that activity for a result.
 */
package ch.evvarix.nfcapp.ui.activities.mid.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ch.evvarix.nfcapp.model.config.Configuration;

public final class MidReportLauncher {
    /**
     * The class name is resolved against the application context, so the intent holds no reference
     * to the calling context itself.
     */
    public static final Intent createIntent(Context context, Configuration config) {
        return new Intent()
                .setClassName(context.getApplicationContext(), MidReportActivity.class.getName())
                .putExtra("deviceConfiguration", config.toBundle());
    }

    public static void startForResult(Activity activity, Configuration originalConfiguration) {
        // Close a report activity still running under this request code before starting a new one
        activity.finishActivity(12);

        Intent intent = createIntent(activity, originalConfiguration);
        // Uses the same request code as the finishActivity call above, so the result comes back to
        // the caller's onActivityResult under code 12.
        activity.startActivityForResult(intent, 12);
    }
}
