package ch.evvarix.nfcapp.di.factory;

import android.net.ConnectivityManager;

import ch.evvarix.nfcapp.cloud.NetworkStateProvider;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the NetworkStateProvider by passing a ConnectivityManager and the Bus value to
 * AppModule.provideNetworkMonitor. BusFactory in this package produces the Bus type.
 */
public final class NetworkStateProviderFactory implements Factory<NetworkStateProvider> {
  private final AppModule module;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<Bus> networkMonitorProvider;

  public NetworkStateProviderFactory(
      AppModule module,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<Bus> networkMonitorProvider) {
    this.module = module;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.networkMonitorProvider = networkMonitorProvider;
  }

  @Override
  public NetworkStateProvider get() {
    // The connectivity manager is fetched before the Bus value. If the first provider throws, the
    // second is never asked.
    return proxyProvideCloudService(
        module, connectivityManagerProvider.get(), networkMonitorProvider.get());
  }

  public static NetworkStateProviderFactory create(
      AppModule module,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<Bus> networkMonitorProvider) {
    return new NetworkStateProviderFactory(module, connectivityManagerProvider, networkMonitorProvider);
  }

  public static NetworkStateProvider proxyProvideCloudService(
      AppModule instance, ConnectivityManager connectivityManager, Bus networkMonitor) {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNull(
        instance.provideNetworkMonitor(connectivityManager, networkMonitor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
