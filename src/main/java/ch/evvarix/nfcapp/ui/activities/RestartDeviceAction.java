/*
 * A shared button handler that restarts the device. ActivityVisibilityChecker decides
 * availability, with this handler passed in. perform checks all three arguments for null and then
 * asks ResetAndRestartLauncher to restart using the activity and the original configuration.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.ActivityVisibilityChecker;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartLauncher;

import kotlin.jvm.internal.Intrinsics;

final class RestartDeviceAction implements DisplayParameter.ButtonActionHandler {
	public static final RestartDeviceAction INSTANCE = new RestartDeviceAction();

	@Override
	public boolean isAvailable(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
		return ActivityVisibilityChecker.isAvailable(this, activity, originalConfiguration, editedConfiguration);
	}

	@Override
	public final void perform(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		Intrinsics.checkNotNullParameter(originalConfiguration, "originalConfiguration");
		// The third argument must be non-null, although the restart never reads it.
		Intrinsics.checkNotNullParameter(editedConfiguration, "<anonymous parameter 2>");

		// This shares ResetAndRestartLauncher with the reset action but calls restartDevice
		// instead of resetDevice.
		ResetAndRestartLauncher.restartDevice(activity, originalConfiguration);
	}
}
