/*
 * Supplies HeatingParameterAdjuster instances for Dagger. Each get() asks both providers for their
 * current objects and passes them to the constructor, so how long the connector and generator live
 * is decided by those providers. newInstance builds an adjuster directly when both objects are
 * already at hand.
 */
package ch.evvarix.nfcapp.c.maintenance;

import ch.evvarix.nfcapp.devcom.impl.MpBusConnector;
import ch.evvarix.nfcapp.devcom.impl.MpCommandGenerator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HeatingParameterAdjusterFactory implements Factory<HeatingParameterAdjuster> {
  /**
   * Kept unresolved until get() runs, so a new value is fetched for every adjuster built.
   */
  private final Provider<MpBusConnector> transportProvider;

  private final Provider<MpCommandGenerator> channelProvider;

  public HeatingParameterAdjusterFactory(Provider<MpBusConnector> transportProvider,
      Provider<MpCommandGenerator> channelProvider) {
    this.transportProvider = transportProvider;
    this.channelProvider = channelProvider;
  }

  public static HeatingParameterAdjusterFactory create(Provider<MpBusConnector> transportProvider,
      Provider<MpCommandGenerator> channelProvider) {
    return new HeatingParameterAdjusterFactory(transportProvider, channelProvider);
  }

  public static HeatingParameterAdjuster newInstance(MpBusConnector transport,
      MpCommandGenerator channel) {
    return new HeatingParameterAdjuster(transport, channel);
  }

  @Override
  public HeatingParameterAdjuster get() {
    return newInstance(this.transportProvider.get(), this.channelProvider.get());
  }
}
