/*
 * Supplies DeviceTransport for Dagger. get() takes an MpDeviceCommunicator from its provider and
 * passes it to DeviceModule.provideDeviceTransport, which hands the same object back typed as the
 * interface. Because the provider is only invoked inside get(), each call may receive a different
 * communicator, depending on that provider's scope.
 */
package ch.evvarix.nfcapp.c.p.module;

import ch.evvarix.nfcapp.assistantlog.DeviceTransport;
import ch.evvarix.nfcapp.devcom.impl.MpDeviceCommunicator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceTransportFactory implements Factory<DeviceTransport> {
  private final DeviceModule module;

  private final Provider<MpDeviceCommunicator> communicatorProvider;

  public DeviceTransportFactory(DeviceModule module, Provider<MpDeviceCommunicator> communicatorProvider) {
    this.module = module;
    this.communicatorProvider = communicatorProvider;
  }

  public static DeviceTransportFactory create(DeviceModule module, Provider<MpDeviceCommunicator> communicatorProvider) {
    return new DeviceTransportFactory(module, communicatorProvider);
  }

  /**
   * Static entry for when the communicator is already at hand; a null result from provideDeviceTransport
   * throws NullPointerException.
   */
  public static DeviceTransport newInstance(DeviceModule instance, MpDeviceCommunicator communicator) {
    return Preconditions.checkNotNull(instance.provideDeviceTransport(communicator), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DeviceTransport get() {
    // Resolves the communicator at call time, not at construction.
    return newInstance(this.module, this.communicatorProvider.get());
  }
}
