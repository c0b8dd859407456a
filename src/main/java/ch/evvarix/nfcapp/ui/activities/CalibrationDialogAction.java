package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.ActivityVisibilityChecker;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;

import kotlin.k0.e.l;

/**
 * Stateless, so the single INSTANCE is shared by every button that ButtonActionResolver maps to
 * START_CALIBRATION_DIALOG.
 */
final class CalibrationDialogAction implements DisplayParameter.ButtonActionHandler {
	public static final CalibrationDialogAction INSTANCE = new CalibrationDialogAction();

	@Override
	public boolean isAvailable(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
		return ActivityVisibilityChecker.isAvailable(this, activity, originalConfiguration, editedConfiguration);
	}

	@Override
	public final void perform(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
		l.e(activity, "activity");
		l.e(originalConfiguration, "originalConfiguration");
		l.e(editedConfiguration, "editedConfiguration");

		// A new CalibrationEntry is made per tap. This is the only action here that passes
		// editedConfiguration on.
		new CalibrationEntry().openCalibrationDialog(activity, originalConfiguration, editedConfiguration);
	}
}
