package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.ActivityVisibilityChecker;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowLauncher;

import kotlin.k0.e.l;

/**
 * Stateless shared instance. Availability is decided by ActivityVisibilityChecker, which receives
 * this handler as the action.
 */
final class DigitalOwnershipAction implements DisplayParameter.ButtonActionHandler {
	public static final DigitalOwnershipAction INSTANCE = new DigitalOwnershipAction();

	@Override
	public boolean isAvailable(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
		return ActivityVisibilityChecker.isAvailable(this, activity, originalConfiguration, editedConfiguration);
	}

	@Override
	public final void perform(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
		l.e(activity, "activity");
		l.e(originalConfiguration, "originalConfiguration");
		l.e(editedConfiguration, "<anonymous parameter 2>");

		// The workflow starts from the original configuration. editedConfiguration is accepted but
		// not passed on.
		DigitalOwnershipWorkflowLauncher.startWorkflow(activity, originalConfiguration);
	}
}
