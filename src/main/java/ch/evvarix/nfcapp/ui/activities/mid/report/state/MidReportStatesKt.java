/*
 * Holds the connection check and message cleanup shared by the report states; the public methods
 * forward to private helpers. A passing check has a side effect: it shows the cloud-pending view
 * with the generate-report message. dismissPreconditionMessage later hides that view.
 */
package ch.evvarix.nfcapp.ui.activities.mid.report.state;

import ch.evvarix.nfcapp.ui.activities.config.ActivityController;
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportController;

import de.trox.flowcheck.R;

public final class MidReportStatesKt {

    public static boolean isPreconditionFailed(MidReportController controller) {
        return checkPreconditions(controller);
    }

    public static void dismissPreconditionMessage(MidReportController controller) {
        hideMessage(controller);
    }

    // Returns true when there is no connection; otherwise shows the report generation progress
    private static boolean checkPreconditions(MidReportController controller) {
        if (!controller.isDeviceConnected()) {
            return true;
        }

        // Loading and progress are hidden before the pending view is shown, so the generate
        // message replaces them instead of appearing alongside them.
        controller.setLoadingVisible(false);
        controller.setProgressVisible(false);
        controller.setCloudRequestPendingViewVisibleWithOptionalMessage(true, R.string.mid_report_generate_report_msg);
        return false;
    }

    private static void hideMessage(MidReportController controller) {
        // The message argument is null because the view is being hidden. The values 2 and null are
        // passed to the DefaultImpls form as they stand.
        ActivityController.DefaultImpls.setCloudRequestPendingViewVisibleWithOptionalMessage(controller, false, null, 2, null);
    }
}
