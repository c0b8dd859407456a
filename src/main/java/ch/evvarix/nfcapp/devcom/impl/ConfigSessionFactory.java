/*
 * Supplies MpTunnelDevice instances to the dependency graph. create only stores the connector,
 * configuration-factory and transport providers. get() resolves them left to right in that order
 * and passes the results to newInstance, which calls the device constructor.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.assistantlog.DeviceTransport;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;

import dagger.internal.Factory;

/**
 * Dagger factory for MpTunnelDevice; each get() builds a new device from the current values of the
 * three held Provider fields.
 */
public final class ConfigSessionFactory implements Factory<MpTunnelDevice> {
  private final javax.inject.Provider<MpBusConnector> connectorProvider;

  private final javax.inject.Provider<ConfigurationFactory> configFactoryProvider;

  private final javax.inject.Provider<DeviceTransport> transportProvider;

  public ConfigSessionFactory(javax.inject.Provider<MpBusConnector> connectorProvider,
      javax.inject.Provider<ConfigurationFactory> configFactoryProvider,
      javax.inject.Provider<DeviceTransport> transportProvider) {
    this.connectorProvider = connectorProvider;
    this.configFactoryProvider = configFactoryProvider;
    this.transportProvider = transportProvider;
  }

  @Override
  public MpTunnelDevice get() {
    // Each call resolves all three providers again. Whether consecutive devices share a connector,
    // configuration factory or transport depends on how those providers are scoped.
    return newInstance(connectorProvider.get(), configFactoryProvider.get(), transportProvider.get());
  }

  /**
   * None of the providers is resolved here; that happens only on a later get().
   */
  public static ConfigSessionFactory create(javax.inject.Provider<MpBusConnector> connectorProvider,
      javax.inject.Provider<ConfigurationFactory> configFactoryProvider,
      javax.inject.Provider<DeviceTransport> transportProvider) {
    return new ConfigSessionFactory(connectorProvider, configFactoryProvider, transportProvider);
  }

  /**
   * Creates the device from already-resolved objects without touching any Provider value.
   */
  public static MpTunnelDevice newInstance(MpBusConnector connector,
      ConfigurationFactory configFactory, DeviceTransport transport) {
    return new MpTunnelDevice(connector, configFactory, transport);
  }
}
