package ch.evvarix.nfcapp.ui.activities.reports;

import ch.evvarix.nfcapp.cloud.AppSupportedReportType;
import ch.evvarix.nfcapp.ui.activities.config.ActivityController;

public interface ShowReportsController extends ActivityController {
    // trigger the loading of the report data
    void startLoading();

    // no longer wait for report data
    void cancelLoading();

    AppSupportedReportType getReportType();
}
