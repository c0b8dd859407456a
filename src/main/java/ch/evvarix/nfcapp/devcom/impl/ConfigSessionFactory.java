package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.assistantlog.DeviceTransport;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;

import dagger.internal.Factory;

/**
 * Dagger factory for MpTunnelDevice; each get() builds a new device from the current values of the
 * three held e.b.a fields.
 */
public final class ConfigSessionFactory implements Factory<MpTunnelDevice> {
  private final e.b.a<MpBusConnector> connectorProvider;

  private final e.b.a<ConfigurationFactory> configFactoryProvider;

  private final e.b.a<DeviceTransport> transportProvider;

  public ConfigSessionFactory(e.b.a<MpBusConnector> connectorProvider,
      e.b.a<ConfigurationFactory> configFactoryProvider,
      e.b.a<DeviceTransport> transportProvider) {
    this.connectorProvider = connectorProvider;
    this.configFactoryProvider = configFactoryProvider;
    this.transportProvider = transportProvider;
  }

  @Override
  public MpTunnelDevice get() {
    // Argument order follows the MpTunnelDevice constructor: connector, configuration factory,
    // transport.
    return newInstance(connectorProvider.get(), configFactoryProvider.get(), transportProvider.get());
  }

  public static ConfigSessionFactory create(e.b.a<MpBusConnector> connectorProvider,
      e.b.a<ConfigurationFactory> configFactoryProvider,
      e.b.a<DeviceTransport> transportProvider) {
    return new ConfigSessionFactory(connectorProvider, configFactoryProvider, transportProvider);
  }

  /**
   * Creates the device from already-resolved objects without touching any e.b.a value.
   */
  public static MpTunnelDevice newInstance(MpBusConnector connector,
      ConfigurationFactory configFactory, DeviceTransport transport) {
    return new MpTunnelDevice(connector, configFactory, transport);
  }
}
