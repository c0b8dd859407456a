/*
 * A shared button handler that starts the digital ownership workflow. Availability comes from
 * ActivityVisibilityChecker, which receives this handler. perform checks all three arguments for
 * null and then starts the workflow from the activity and the original configuration alone.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.ActivityVisibilityChecker;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowLauncher;

import kotlin.jvm.internal.Intrinsics;

final class DigitalOwnershipAction implements DisplayParameter.ButtonActionHandler {
	public static final DigitalOwnershipAction INSTANCE = new DigitalOwnershipAction();

	@Override
	public boolean isAvailable(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
		return ActivityVisibilityChecker.isAvailable(this, activity, originalConfiguration, editedConfiguration);
	}

	@Override
	public final void perform(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		Intrinsics.checkNotNullParameter(originalConfiguration, "originalConfiguration");
		// The edited configuration is required to be non-null but plays no part in the workflow
		// below.
		Intrinsics.checkNotNullParameter(editedConfiguration, "<anonymous parameter 2>");

		// Any edits held only in editedConfiguration are not passed to the workflow launcher.
		DigitalOwnershipWorkflowLauncher.startWorkflow(activity, originalConfiguration);
	}
}
