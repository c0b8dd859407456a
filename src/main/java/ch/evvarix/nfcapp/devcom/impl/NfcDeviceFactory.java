/*
 * Creates MpDeviceCommunicator instances for dependency injection from four providers. get pulls
 * one value from each provider and hands them to newInstance in the order transport,
 * messageSender, settings, listener, which must match the MpDeviceCommunicator constructor. create
 * and newInstance are static entry points that let generated or test code build the factory or the
 * communicator directly.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.assistantlog.DeviceCapabilities;
import ch.evvarix.nfcapp.c.maintenance.MaintenanceRunner;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NfcDeviceFactory implements Factory<MpDeviceCommunicator> {
  private final Provider<MpBusConnector> transportProvider;

  private final Provider<MpCommandGenerator> messageSenderProvider;

  private final Provider<MaintenanceRunner> settingsProvider;

  private final Provider<DeviceCapabilities> listenerProvider;

  public NfcDeviceFactory(Provider<MpBusConnector> transportProvider,
      Provider<MpCommandGenerator> messageSenderProvider, Provider<MaintenanceRunner> settingsProvider,
      Provider<DeviceCapabilities> listenerProvider) {
    this.transportProvider = transportProvider;
    this.messageSenderProvider = messageSenderProvider;
    this.settingsProvider = settingsProvider;
    this.listenerProvider = listenerProvider;
  }

  @Override
  public MpDeviceCommunicator get() {
    // Each call asks every provider again, so the factory caches nothing; whether instances are
    // shared depends on the providers.
    return newInstance(transportProvider.get(), messageSenderProvider.get(), settingsProvider.get(), listenerProvider.get());
  }

  public static NfcDeviceFactory create(Provider<MpBusConnector> transportProvider,
      Provider<MpCommandGenerator> messageSenderProvider, Provider<MaintenanceRunner> settingsProvider,
      Provider<DeviceCapabilities> listenerProvider) {
    return new NfcDeviceFactory(transportProvider, messageSenderProvider, settingsProvider, listenerProvider);
  }

  public static MpDeviceCommunicator newInstance(MpBusConnector transport,
      MpCommandGenerator messageSender, MaintenanceRunner settings, DeviceCapabilities listener) {
    return new MpDeviceCommunicator(transport, messageSender, settings, listener);
  }
}
