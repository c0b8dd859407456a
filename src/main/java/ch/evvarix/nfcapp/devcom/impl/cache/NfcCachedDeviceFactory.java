/*
 * Dagger factory for NfcCachedDevice. get() takes an MpCommandExecutor from the injected provider
 * and passes it to newInstance, which calls the constructor directly, so each call yields a new
 * device. create wraps a provider in a new factory.
 */
package ch.evvarix.nfcapp.devcom.impl.cache;

import ch.evvarix.nfcapp.devcom.impl.MpCommandExecutor;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class NfcCachedDeviceFactory implements Factory<NfcCachedDevice> {
  private final Provider<MpCommandExecutor> operationsProvider;

  public NfcCachedDeviceFactory(Provider<MpCommandExecutor> operationsProvider) {
    this.operationsProvider = operationsProvider;
  }

  @Override
  public NfcCachedDevice get() {
    return newInstance(operationsProvider.get());
  }

  public static NfcCachedDeviceFactory create(Provider<MpCommandExecutor> operationsProvider) {
    return new NfcCachedDeviceFactory(operationsProvider);
  }

  public static NfcCachedDevice newInstance(MpCommandExecutor mpBatchInvoker) {
    return new NfcCachedDevice(mpBatchInvoker);
  }
}
