/*
 * Supplies a DirectoryPermissionManager by fetching ApplicationPreferences from its provider and
 * passing them to AppModule.provideApplicationSettings. get() does the fetching, and the static
 * helper calls the module and rejects a null result. Nothing is cached, so whether callers share
 * one object depends on the preferences provider and the module.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.DirectoryPermissionManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides DirectoryPermissionManager from ApplicationPreferences through
 * AppModule.provideApplicationSettings.
 */
public final class DirectoryPermissionManagerFactory implements Factory<DirectoryPermissionManager> {
    private final AppModule module;

    private final Provider<ApplicationPreferences> preferencesProvider;

    public DirectoryPermissionManagerFactory(AppModule module, Provider<ApplicationPreferences> preferencesProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
    }

    public static DirectoryPermissionManagerFactory create(AppModule module,
            Provider<ApplicationPreferences> preferencesProvider) {
        return new DirectoryPermissionManagerFactory(module, preferencesProvider);
    }

    /**
     * Takes preferences that are already resolved, so it can be used without a Provider; the
     * module method it calls is provideApplicationSettings, whose name differs from this helper's.
     */
    public static DirectoryPermissionManager provideAppSettings(AppModule module,
            ApplicationPreferences preferences) {
        // This binding is not nullable, so a null result throws NullPointerException.
        return Preconditions.checkNotNull(module.provideApplicationSettings(preferences), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DirectoryPermissionManager get() {
        // The preferences provider is queried on every get().
        return provideAppSettings(module, preferencesProvider.get());
    }
}
