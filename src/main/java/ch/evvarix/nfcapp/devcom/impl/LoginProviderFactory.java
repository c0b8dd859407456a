/*
 * Dagger factory that builds MpLoginProvider instances. The LicenseLookup and the
 * DeviceCapabilities are each taken from their own Provider at the moment get is called.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.assistantlog.DeviceCapabilities;
import ch.evvarix.nfcapp.e.LicenseLookup;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginProviderFactory implements Factory<MpLoginProvider> {
    private final Provider<LicenseLookup> releaseCodeRegistryProvider;
    private final Provider<DeviceCapabilities> settingsProvider;

    public LoginProviderFactory(Provider<LicenseLookup> releaseCodeRegistryProvider, Provider<DeviceCapabilities> settingsProvider) {
        this.releaseCodeRegistryProvider = releaseCodeRegistryProvider;
        this.settingsProvider = settingsProvider;
    }

    public static LoginProviderFactory create(Provider<LicenseLookup> releaseCodeRegistryProvider, Provider<DeviceCapabilities> settingsProvider) {
        return new LoginProviderFactory(releaseCodeRegistryProvider, settingsProvider);
    }

    /**
     * Static entry point that skips the providers, for when both dependencies are already at hand.
     */
    public static MpLoginProvider newInstance(LicenseLookup releaseCodeRegistry, DeviceCapabilities settings) {
        return new MpLoginProvider(releaseCodeRegistry, settings);
    }

    @Override
    public MpLoginProvider get() {
        // Both providers are asked on every call, and each call returns a new MpLoginProvider; the
        // factory keeps no instance of its own.
        return newInstance(this.releaseCodeRegistryProvider.get(), this.settingsProvider.get());
    }
}
