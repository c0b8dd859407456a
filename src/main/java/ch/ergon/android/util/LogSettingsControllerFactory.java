/*
 * Dagger factory for LogSettingsController. It holds providers for the context, preferences and
 * permission manager. On each get call it pulls one value from each provider and builds a new
 * controller through newInstance.
 */
package ch.ergon.android.util;

import android.content.Context;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.DirectoryPermissionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LogSettingsControllerFactory implements Factory<LogSettingsController>
{
    private final Provider<Context> contextProvider;
    private final Provider<ApplicationPreferences> preferencesProvider;
    private final Provider<DirectoryPermissionManager> permissionCheckerProvider;

    /**
     * Providers are stored, not resolved, so dependencies are fetched only when get is called.
     */
    public LogSettingsControllerFactory(Provider<Context> contextProvider, Provider<ApplicationPreferences> preferencesProvider, Provider<DirectoryPermissionManager> permissionCheckerProvider)
    {
        this.contextProvider = contextProvider;
        this.preferencesProvider = preferencesProvider;
        this.permissionCheckerProvider = permissionCheckerProvider;
    }

    public static LogSettingsControllerFactory create(Provider<Context> contextProvider, Provider<ApplicationPreferences> preferencesProvider, Provider<DirectoryPermissionManager> permissionCheckerProvider) {
        return new LogSettingsControllerFactory(contextProvider, preferencesProvider, permissionCheckerProvider);
    }

    /**
     * Plain construction without providers, reused by get.
     */
    public static LogSettingsController newInstance(Context context, ApplicationPreferences applicationPreferences, DirectoryPermissionManager directoryPermissionManager) {
        return new LogSettingsController(context, applicationPreferences, directoryPermissionManager);
    }

    @Override
    public LogSettingsController get() {
        // Each call pulls the three providers again and yields a separate controller.
        return newInstance(this.contextProvider.get(), this.preferencesProvider.get(), this.permissionCheckerProvider.get());
    }
}
