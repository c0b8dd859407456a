/*
 * Static setters that each write one dependency into a package-private field of BaseApplication.
 * injectMembers assigns nothing, so the fields are filled only by these calls.
 * BaseApplication.onCreate reads the fields right after initComponent, so the setters must have
 * run by then.
 */
package ch.evvarix.nfcapp.application;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.devcom.impl.converter.ConverterConnectionManager;
import ch.evvarix.nfcapp.devcom.impl.nfc.ActivityHandlerBinder;
import ch.ergon.android.util.LogSettingsController;

import dagger.MembersInjector;

public final class BaseApplicationInjector implements MembersInjector<BaseApplication> {
    @Override
    public void injectMembers(BaseApplication baseApplication) {
    }

    /**
     * The dispatching injector that androidInjector returns; it stays null until this setter runs.
     */
    public static void setInjector(BaseApplication baseApplication, dagger.android.DispatchingAndroidInjector<Object> injector) {
        baseApplication.injector = injector;
    }

    public static void setConfigurator(BaseApplication baseApplication, ApplicationConfigurator applicationConfigurator) {
        baseApplication.configurator = applicationConfigurator;
    }

    public static void setPreferences(BaseApplication baseApplication, ApplicationPreferences applicationPreferences) {
        baseApplication.preferences = applicationPreferences;
    }

    /**
     * The analytics handler that is later passed to the crash handler.
     */
    public static void setAnalytics(BaseApplication baseApplication, AssistantEventLogEventHandler analytics) {
        baseApplication.analytics = analytics;
    }

    /**
     * Used only when the preferences report Bluetooth as available.
     */
    public static void setDevComService(BaseApplication baseApplication, ConverterConnectionManager converterConnectionManager) {
        baseApplication.devComService = converterConnectionManager;
    }

    public static void setPermissionManager(BaseApplication baseApplication, DirectoryPermissionManager directoryPermissionManager) {
        baseApplication.permissionManager = directoryPermissionManager;
    }

    /**
     * Its initialize call is the first step in onCreate after initComponent.
     */
    public static void setInitializer(BaseApplication baseApplication, LogSettingsController initializer) {
        baseApplication.initializer = initializer;
    }

    public static void setDevComRegistrar(BaseApplication baseApplication, ActivityHandlerBinder activityHandlerBinder) {
        baseApplication.devComRegistrar = activityHandlerBinder;
    }
}
