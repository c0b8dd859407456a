/*
 * Supplies DeviceComImpl instances. create stores five providers: tag resolver, event-log handler,
 * session provider, tunnel device and capabilities. Each get() resolves every one of them once, in
 * that order, and passes the results to newInstance, which calls the DeviceComImpl constructor.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.assistantlog.DeviceCapabilities;

import dagger.internal.Factory;

public final class NfcSessionFactory implements Factory<DeviceComImpl> {
  private final javax.inject.Provider<IntentTunnelResolver> tunnelResolverProvider;

  private final javax.inject.Provider<AssistantEventLogEventHandler> eventHandlerProvider;

  /**
   * SessionProvider keeps the selected session as mutable state, so whether separate DeviceComImpl
   * instances see the same session depends on how this provider is scoped.
   */
  private final javax.inject.Provider<SessionProvider> sessionProviderProvider;

  private final javax.inject.Provider<MpTunnelDevice> tunnelDeviceProvider;

  private final javax.inject.Provider<DeviceCapabilities> capabilitiesProvider;

  public NfcSessionFactory(
      javax.inject.Provider<IntentTunnelResolver> tunnelResolverProvider,
      javax.inject.Provider<AssistantEventLogEventHandler> eventHandlerProvider,
      javax.inject.Provider<SessionProvider> sessionProviderProvider,
      javax.inject.Provider<MpTunnelDevice> tunnelDeviceProvider,
      javax.inject.Provider<DeviceCapabilities> capabilitiesProvider) {
    this.tunnelResolverProvider = tunnelResolverProvider;
    this.eventHandlerProvider = eventHandlerProvider;
    this.sessionProviderProvider = sessionProviderProvider;
    this.tunnelDeviceProvider = tunnelDeviceProvider;
    this.capabilitiesProvider = capabilitiesProvider;
  }

  @Override
  public DeviceComImpl get() {
    // A new DeviceComImpl is built per call, and every provider is resolved again, including the
    // MpTunnelDevice provider.
    return newInstance(tunnelResolverProvider.get(), eventHandlerProvider.get(), sessionProviderProvider.get(), tunnelDeviceProvider.get(), capabilitiesProvider.get());
  }

  public static NfcSessionFactory create(javax.inject.Provider<IntentTunnelResolver> tunnelResolverProvider,
      javax.inject.Provider<AssistantEventLogEventHandler> eventHandlerProvider,
      javax.inject.Provider<SessionProvider> sessionProviderProvider, javax.inject.Provider<MpTunnelDevice> tunnelDeviceProvider,
      javax.inject.Provider<DeviceCapabilities> capabilitiesProvider) {
    return new NfcSessionFactory(tunnelResolverProvider, eventHandlerProvider, sessionProviderProvider, tunnelDeviceProvider, capabilitiesProvider);
  }

  /**
   * The parameter names differ from the fields: deviceFactory receives the MpTunnelDevice and
   * assistantEventSettings receives the DeviceCapabilities.
   */
  public static DeviceComImpl newInstance(IntentTunnelResolver tunnelResolver,
      AssistantEventLogEventHandler logEventHandler, SessionProvider sessionProvider,
      MpTunnelDevice deviceFactory, DeviceCapabilities assistantEventSettings) {
    return new DeviceComImpl(tunnelResolver, logEventHandler, sessionProvider, deviceFactory, assistantEventSettings);
  }
}
