/*
 * Dagger factory that builds a new DesfireDevice on each get call, taking the MpCommandExecutor
 * from the provider at that moment rather than when the factory is constructed. newInstance offers
 * the same construction without a provider.
 */
package ch.evvarix.nfcapp.devcom.impl.desfire;

import ch.evvarix.nfcapp.devcom.impl.MpCommandExecutor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DesfireDeviceFactory implements Factory<DesfireDevice> {
    private final Provider<MpCommandExecutor> provider;

    public DesfireDeviceFactory(Provider<MpCommandExecutor> provider) {
        this.provider = provider;
    }

    public static DesfireDeviceFactory create(Provider<MpCommandExecutor> provider) {
        return new DesfireDeviceFactory(provider);
    }

    public static DesfireDevice newInstance(MpCommandExecutor host) {
        return new DesfireDevice(host);
    }

    @Override
    public DesfireDevice get() {
        return newInstance(this.provider.get());
    }
}
