/*
 * Button action that offers a MID report only when the cloud report list for the original
 * configuration holds none yet, and then launches the MID report screen. isAvailable and perform
 * are separate calls, and perform does not recheck availability.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;

import ch.evvarix.nfcapp.cloud.AppSupportedReportType;
import ch.evvarix.nfcapp.cloud.CloudResult;
import ch.evvarix.nfcapp.cloud.ReportDescriptor;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactoryImpl;
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportLauncher;

final class MidReportDialogPolicy implements DisplayParameter.ButtonActionHandler {

    private final ReportService reportHandler;

    public MidReportDialogPolicy(ReportService reportHandler) {
        this.reportHandler = reportHandler;
    }

    /**
     * Available only if a report list was loaded and it contains no MID report.
     */
    @Override
    public boolean isAvailable(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
        // Loads the report list for the MID sensor slave type through the service's default
        // implementation, with the other arguments passed as fixed values.
        CloudResult result =
                ReportService.DefaultImpls.loadReportsListDefault(reportHandler, originalConfiguration, BrokeredSlaveDescriptionFactoryImpl.SlaveType.MID_SENSOR, null, 4, null);
        // A null value means no list came back, and that is treated as "not available" rather than
        // as an empty list.
        if (result.getValue() == null) {
            return false;
        }
        // The first report of type MID_REPORT makes the button unavailable. An empty list falls
        // through to true.
        for (Object report : (Iterable<?>) result.getValue()) {
            if (((ReportDescriptor) report).getType() == AppSupportedReportType.MID_REPORT) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void perform(Activity activity, Configuration originalConfiguration, Configuration editedConfiguration) {
        // Only the original configuration is passed to the launcher, so unsaved edits play no part
        // in the report.
        MidReportLauncher.startForResult(activity, originalConfiguration);
    }
}
