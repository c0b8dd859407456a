package ch.evvarix.nfcapp.ui.activities.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ch.evvarix.nfcapp.cloud.AppSupportedReportType;
import ch.evvarix.nfcapp.model.config.Configuration;

/**
 * Static helpers for opening ShowReportsActivity. The extra keys are plain strings, so whatever
 * reads them must use exactly "deviceConfiguration" and "report_type".
 */
public final class ReportNavigation {
    /**
     * Creates an intent to open the show reports activity for a specific configuration and
     * report type
     */
    public static Intent createShowReportsIntent(Context context, Configuration configuration,
                                                 AppSupportedReportType type) {
        // The application context is used only for its package name to build the explicit
        // component.
        return new Intent()
                .setClassName(
                        context.getApplicationContext(),
                        ShowReportsActivity.class.getName()
                )
                .putExtra(
                        "deviceConfiguration",
                        configuration.toBundle()
                )
                .putExtra("report_type", type.name());
    }

    /**
     * Launches a show reports activity for a given configuration and type, using the activity as host
     */
    public static void openReport(Activity activity, Configuration configuration, AppSupportedReportType type) {
        Intent intent = createShowReportsIntent(activity, configuration, type);
        // Plain startActivity, so no result comes back to the host.
        activity.startActivity(intent);
    }
}
