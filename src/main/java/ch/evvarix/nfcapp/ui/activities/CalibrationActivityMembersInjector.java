/*
 * Static setters that each assign one dependency to a field of a CalibrationActivity. They do no
 * null checks and need no call order, and a repeated call overwrites the earlier value.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.CloudRequestFactory;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;


public final class CalibrationActivityMembersInjector {

    public static void injectAnalyticsLogger(CalibrationActivity activity, AssistantEventLogEventHandler analyticsLogger) {
        activity.analyticsLogger = analyticsLogger;
    }

    /**
     * A CalibrationPresenter is stored in the field deviceController, whose name does not follow
     * the type.
     */
    public static void injectDeviceController(CalibrationActivity activity, CalibrationPresenter deviceController) {
        activity.deviceController = deviceController;
    }

    public static void injectCloudSyncService(CalibrationActivity activity, CloudRequestFactory cloudSyncService) {
        activity.cloudSyncService = cloudSyncService;
    }

    public static void injectProfileResolver(CalibrationActivity activity, DeviceProfileLoader profileResolver) {
        activity.profileResolver = profileResolver;
    }
}
