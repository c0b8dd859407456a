/*
 * Builds the DeviceCapabilities binding. get() fetches preferences from its provider and hands
 * them to the static helper, which calls the module and rejects a null result; the constructor and
 * create only store what they are given.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.assistantlog.DeviceCapabilities;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides DeviceCapabilities from ApplicationPreferences through AppModule.provideConfigSource.
 */
public final class DeviceCapabilitiesFactory implements Factory<DeviceCapabilities> {
    private final AppModule module;

    private final Provider<ApplicationPreferences> preferencesProvider;

    public DeviceCapabilitiesFactory(AppModule module,
            Provider<ApplicationPreferences> preferencesProvider) {
        this.module = module;
        // Storing the provider rather than a value defers the preferences lookup until get(), so
        // building this factory builds no dependency.
        this.preferencesProvider = preferencesProvider;
    }

    public static DeviceCapabilitiesFactory create(AppModule module,
            Provider<ApplicationPreferences> preferencesProvider) {
        return new DeviceCapabilitiesFactory(module, preferencesProvider);
    }

    /**
     * Callers that already hold preferences can call this directly and skip the provider, with the
     * same null check as get().
     */
    public static DeviceCapabilities provideConfigurationStore(AppModule module,
            ApplicationPreferences configPreferences) {
        // A null from the module throws NullPointerException.
        return Preconditions.checkNotNull(module.provideConfigSource(configPreferences), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DeviceCapabilities get() {
        // The preferences provider is queried on every get().
        return provideConfigurationStore(module, preferencesProvider.get());
    }
}
