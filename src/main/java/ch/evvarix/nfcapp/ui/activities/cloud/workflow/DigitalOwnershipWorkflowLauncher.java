/*
 * Builds and fires the intent that opens DigitalOwnershipWorkflowActivity for one device
 * configuration.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ch.evvarix.nfcapp.model.config.Configuration;

public final class DigitalOwnershipWorkflowLauncher {

    private DigitalOwnershipWorkflowLauncher() {
        // cannot be instantiated
    }

    /**
     * Targets the activity by class name against the application context and puts the
     * configuration, converted with toBundle(), under the extra key deviceConfiguration.
     */
    public static Intent createIntent(final Context context, final Configuration configuration) {
        return new Intent()
                .setClassName(context.getApplicationContext(), DigitalOwnershipWorkflowActivity.class.getName())
                .putExtra("deviceConfiguration", configuration.toBundle());
    }

    public static void startWorkflow(final Activity activity, final Configuration configuration) {
        // The activity itself serves as the context here; createIntent switches to its application
        // context when it sets the class name.
        activity.startActivity(createIntent(activity, configuration));
    }

}
