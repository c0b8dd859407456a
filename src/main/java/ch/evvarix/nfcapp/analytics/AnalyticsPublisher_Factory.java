/*
 * Dagger factory that builds AnalyticsPublisher from a request-factory provider and a bus
 * provider; create only stores the providers, and newInstance calls the constructor directly.
 */
package ch.evvarix.nfcapp.analytics;

import ch.evvarix.nfcapp.cloud.CloudRequestFactory;
import com.squareup.otto.Bus;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class AnalyticsPublisher_Factory implements Factory<AnalyticsPublisher> {
  private final Provider<CloudRequestFactory> requestFactoryProvider;

  private final Provider<Bus> clientProvider;

  public AnalyticsPublisher_Factory(Provider<CloudRequestFactory> requestFactoryProvider,
      Provider<Bus> clientProvider) {
    this.requestFactoryProvider = requestFactoryProvider;
    this.clientProvider = clientProvider;
  }

  public static AnalyticsPublisher_Factory create(Provider<CloudRequestFactory> requestFactoryProvider,
      Provider<Bus> clientProvider) {
    return new AnalyticsPublisher_Factory(requestFactoryProvider, clientProvider);
  }

  public static AnalyticsPublisher newInstance(CloudRequestFactory requestFactory,
      Bus client) {
    return new AnalyticsPublisher(requestFactory, client);
  }

  @Override
  public AnalyticsPublisher get() {
    // Each get call asks both providers again and constructs a new publisher, so only the
    // providers decide whether dependencies are shared.
    return newInstance(requestFactoryProvider.get(), clientProvider.get());
  }
}
