/*
 * Static setters that copy nine dependencies into SettingsActivity fields, each by direct
 * assignment without checks, so injection must finish before the activity uses the fields. Several
 * names differ from their types: injectAdvisor stores an AppVersionProvider,
 * injectDebugPermissionChecker a DirectoryPermissionManager, injectPersistenceFacade a
 * CloudRequestRepository, and injectSettingHandler a SettingsFlags.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.AppVersionProvider;
import ch.evvarix.nfcapp.application.DirectoryPermissionManager;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudLogoutHelper;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.clouddb.CloudRequestRepository;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;


public final class SettingsActivity_MembersInjector {
    public static void injectAdvisor(SettingsActivity instance, AppVersionProvider advisor) {
        instance.advisor = advisor;
    }

    public static void injectApplicationPreferences(SettingsActivity instance, ApplicationPreferences applicationPreferences) {
        instance.applicationPreferences = applicationPreferences;
    }

    public static void injectCloudConnectorFactory(SettingsActivity instance, CloudConnectorFactory cloudConnectorFactory) {
        instance.cloudConnectorFactory = cloudConnectorFactory;
    }

    /**
     * The CloudLogoutHelper is stored in the field cloudLogoutHandler.
     */
    public static void injectCloudLogoutHandler(SettingsActivity instance, CloudLogoutHelper cloudLogoutHandler) {
        instance.cloudLogoutHandler = cloudLogoutHandler;
    }

    public static void injectDebugPermissionChecker(SettingsActivity instance, DirectoryPermissionManager debugPermissionChecker) {
        instance.debugPermissionChecker = debugPermissionChecker;
    }

    /**
     * The DeviceProfileLoader, the same type ScanActivity uses for its profiles, is stored in
     * deviceProfileFactory.
     */
    public static void injectDeviceProfileFactory(SettingsActivity instance, DeviceProfileLoader deviceProfileFactory) {
        instance.deviceProfileFactory = deviceProfileFactory;
    }

    public static void injectPersistenceFacade(SettingsActivity instance, CloudRequestRepository persistenceFacade) {
        instance.persistenceFacade = persistenceFacade;
    }

    /**
     * The ReportService is stored in reportHandler.
     */
    public static void injectReportHandler(SettingsActivity instance, ReportService reportHandler) {
        instance.reportHandler = reportHandler;
    }

    public static void injectSettingHandler(SettingsActivity instance, SettingsFlags settingHandler) {
        instance.settingHandler = settingHandler;
    }
}
