/*
 * Setters that write the event bus, device profile loader and report controller straight into the
 * matching ShowReportsActivity fields; each call overwrites whatever that field held before.
 */
package ch.evvarix.nfcapp.ui.activities.reports;

import ch.evvarix.nfcapp.profile.DeviceProfileLoader;


public final class ShowReportsActivityInjector {
    public static void injectEventBus(ShowReportsActivity activity, com.squareup.otto.Bus eventBus) {
        activity.bus = eventBus;
    }

    public static void injectDeviceProfileLoader(ShowReportsActivity activity, DeviceProfileLoader deviceProfileLoader) {
        activity.profile = deviceProfileLoader;
    }

    public static void injectController(ShowReportsActivity activity, ShowReportsController controller) {
        activity.showReportController = controller;
    }
}
