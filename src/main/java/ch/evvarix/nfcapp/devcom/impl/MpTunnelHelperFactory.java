/*
 * Dagger factory that builds a new MpBusConnector from a session provider, a command generator and
 * device capabilities. get() pulls one value from each of its three providers and passes them to
 * newInstance, which calls the constructor directly; create only wraps the providers.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.assistantlog.DeviceCapabilities;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MpTunnelHelperFactory implements Factory<MpBusConnector> {

    private final Provider<SessionProvider> sessionProvider;
    private final Provider<MpCommandGenerator> requestFactoryProvider;
    private final Provider<DeviceCapabilities> settingsProvider;

    public MpTunnelHelperFactory(Provider<SessionProvider> sessionProvider, Provider<MpCommandGenerator> requestFactoryProvider, Provider<DeviceCapabilities> settingsProvider) {
        this.sessionProvider = sessionProvider;
        this.requestFactoryProvider = requestFactoryProvider;
        this.settingsProvider = settingsProvider;
    }

    public static MpTunnelHelperFactory create(Provider<SessionProvider> sessionProvider, Provider<MpCommandGenerator> requestFactoryProvider, Provider<DeviceCapabilities> settingsProvider) {
        return new MpTunnelHelperFactory(sessionProvider, requestFactoryProvider, settingsProvider);
    }

    /**
     * Usable without providers when all three dependencies are already at hand.
     */
    public static MpBusConnector newInstance(SessionProvider sessionProvider, MpCommandGenerator requestFactory, DeviceCapabilities settings) {
        return new MpBusConnector(sessionProvider, requestFactory, settings);
    }

    @Override // javax.inject.Provider
    public MpBusConnector get() {
        // Nothing is cached here: each call asks all three providers again and builds a fresh
        // connector, so whether instances are shared depends only on those providers.
        return newInstance(sessionProvider.get(), requestFactoryProvider.get(), settingsProvider.get());
    }
}
