/*
 * Builds the launch intent for the workflow activity and starts it, either plainly or for a
 * result. All three entry points reject null arguments before doing anything else.
 */
package ch.evvarix.nfcapp.ui.activities.configurableworkflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ch.evvarix.nfcapp.model.config.Configuration;

import kotlin.jvm.internal.Intrinsics;

/**
 * Module for creating UI intents and starting corresponding activities.
 */
public final class ConfigurableWorkflowNavigator {

    public static final Intent createIntent(Context context, Configuration configuration, String workflowName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        Intrinsics.checkNotNullParameter(workflowName, "workflowName");

        // The class name is resolved against the application context. The workflow name and the
        // configuration, serialized as a Bundle, travel as the extras "workflowName" and
        // "deviceConfiguration", which the receiving activity must read under the same keys.
        return new Intent()
            .setClassName(context.getApplicationContext(), ConfigurableWorkflowActivity.class.getName())
            .putExtra("workflowName", workflowName)
            .putExtra("deviceConfiguration", configuration.toBundle());
    }

    public static final void startWorkflow(Activity activity, Configuration configuration, String workflowName) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        Intrinsics.checkNotNullParameter(workflowName, "workflowName");
        activity.startActivity(ConfigurableWorkflowNavigator.createIntent(activity, configuration, workflowName));
    }

    public static final void startWorkflowForResult(Activity activity, Configuration configuration, String workflowName) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        Intrinsics.checkNotNullParameter(workflowName, "workflowName");
        // The result comes back to the calling activity's onActivityResult with request code 12.
        activity.startActivityForResult(ConfigurableWorkflowNavigator.createIntent(activity, configuration, workflowName), 12);
    }
}
