/*
 * Dagger factory for NfcDeviceConnection: get() takes an MpCommandExecutor from the provider and
 * builds a new connection each time, while create and newInstance offer the same construction
 * without an instance.
 */
package ch.evvarix.nfcapp.devcom.impl.ams;

import ch.evvarix.nfcapp.devcom.impl.MpCommandExecutor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NfcDeviceFactory implements Factory<NfcDeviceConnection> {

    private final Provider<MpCommandExecutor> mpBatchInvokerProvider;

    public NfcDeviceFactory(Provider<MpCommandExecutor> mpBatchInvokerProvider) {
        this.mpBatchInvokerProvider = mpBatchInvokerProvider;
    }

    @Override
    public NfcDeviceConnection get() {
        // A new connection is built on every call, so no tag binding or cached layout is shared
        // between calls.
        return newInstance(mpBatchInvokerProvider.get());
    }

    public static NfcDeviceFactory create(Provider<MpCommandExecutor> mpBatchInvokerProvider) {
        return new NfcDeviceFactory(mpBatchInvokerProvider);
    }

    public static NfcDeviceConnection newInstance(MpCommandExecutor mpBatchInvoker) {
        return new NfcDeviceConnection(mpBatchInvoker);
    }
}
