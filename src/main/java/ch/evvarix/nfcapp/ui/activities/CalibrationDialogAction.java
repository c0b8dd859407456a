/*
 * A single shared button handler that opens the calibration dialog. Availability is left to
 * ActivityVisibilityChecker, which receives this handler along with the activity and both
 * configurations. perform rejects null arguments and then hands everything to a new
 * CalibrationEntry.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.ActivityVisibilityChecker;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;

import kotlin.jvm.internal.Intrinsics;

final class CalibrationDialogAction implements DisplayParameter.ButtonActionHandler {
	public static final CalibrationDialogAction INSTANCE = new CalibrationDialogAction();

	@Override
	public boolean isAvailable(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
		return ActivityVisibilityChecker.isAvailable(this, activity, originalConfiguration, editedConfiguration);
	}

	@Override
	public final void perform(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		Intrinsics.checkNotNullParameter(originalConfiguration, "originalConfiguration");
		Intrinsics.checkNotNullParameter(editedConfiguration, "editedConfiguration");

		// Unlike the report, reset, restart and ownership handlers, this one passes the edited
		// configuration on as well as the original. A fresh CalibrationEntry is created on every
		// press.
		new CalibrationEntry().openCalibrationDialog(activity, originalConfiguration, editedConfiguration);
	}
}
