/*
 * A shared button handler that opens the calibration report. Whether the button shows is decided
 * by ActivityVisibilityChecker, which is given this handler and both configurations. perform
 * null-checks all three arguments but passes only the activity and the original configuration on
 * to ReportNavigation.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;

import ch.evvarix.nfcapp.cloud.AppSupportedReportType;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.ActivityVisibilityChecker;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.ui.activities.reports.ReportNavigation;

import kotlin.jvm.internal.Intrinsics;

final class CalibrationReportAction implements DisplayParameter.ButtonActionHandler {
	public static final CalibrationReportAction INSTANCE = new CalibrationReportAction();

	@Override
	public boolean isAvailable(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
		return ActivityVisibilityChecker.isAvailable(this, activity, originalConfiguration, editedConfiguration);
	}

	@Override
	public final void perform(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		Intrinsics.checkNotNullParameter(originalConfiguration, "originalConfiguration");
		// The edited configuration must be non-null even though it is never used; the check
		// message calls it an anonymous parameter.
		Intrinsics.checkNotNullParameter(editedConfiguration, "<anonymous parameter 2>");

		// Only the original configuration reaches ReportNavigation, and the CALIBRATION_REPORT
		// constant alone selects which report opens.
		ReportNavigation.openReport(activity, originalConfiguration, AppSupportedReportType.CALIBRATION_REPORT);
	}
}
