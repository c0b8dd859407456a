/*
 * Dagger factory: get() first asks sessionProvider for an MpCommandExecutor, then passes it to
 * DeviceModule.providePanasonicDevice through the static newInstance, which rejects a null result.
 * Callers that already hold an executor can call newInstance directly.
 */
package ch.evvarix.nfcapp.c.p.module;

import ch.evvarix.nfcapp.devcom.impl.MpCommandExecutor;
import ch.evvarix.nfcapp.devcom.impl.panasonic.PanasonicDevice;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a PanasonicDevice per get() around an MpCommandExecutor pulled from its provider; if that
 * provider is MpCommandExecutorFactory, the executor is new each time too.
 */
public final class PanasonicDeviceFactory implements Factory<PanasonicDevice> {
  private final DeviceModule module;

  /**
   * Named sessionProvider, but it supplies the MpCommandExecutor that newInstance receives as
   * session.
   */
  private final Provider<MpCommandExecutor> sessionProvider;

  public PanasonicDeviceFactory(DeviceModule module, Provider<MpCommandExecutor> sessionProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
  }

  public static PanasonicDeviceFactory create(DeviceModule module, Provider<MpCommandExecutor> sessionProvider) {
    return new PanasonicDeviceFactory(module, sessionProvider);
  }

  public static PanasonicDevice newInstance(DeviceModule instance, MpCommandExecutor session) {
    return Preconditions.checkNotNull(instance.providePanasonicDevice(session), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public PanasonicDevice get() {
    // The provider is asked on each get(), so two devices share an executor only if it returns the
    // same one.
    return newInstance(this.module, this.sessionProvider.get());
  }
}
