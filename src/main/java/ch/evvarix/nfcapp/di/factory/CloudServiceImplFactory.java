package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.cloud.RequestHandler;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestLogger;
import ch.evvarix.nfcapp.cloud.impl.CloudSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds CloudRequestLogger through AppModule.createCloudSink from settings and a RequestHandler,
 * the type CloudClientFactory produces. CloudSessionFactory consumes the result.
 */
public final class CloudServiceImplFactory implements Factory<CloudRequestLogger> {
  private final AppModule module;

  private final Provider<CloudSettings> settingsProvider;

  private final Provider<RequestHandler> cloudClientProvider;

  public CloudServiceImplFactory(
      AppModule module,
      Provider<CloudSettings> settingsProvider,
      Provider<RequestHandler> cloudClientProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
    this.cloudClientProvider = cloudClientProvider;
  }

  @Override
  public CloudRequestLogger get() {
    // Settings are fetched before the request handler. If the settings provider throws, the
    // handler is never requested.
    return proxyProvideCloudServiceImpl(module, settingsProvider.get(), cloudClientProvider.get());
  }

  public static CloudServiceImplFactory create(
      AppModule module,
      Provider<CloudSettings> settingsProvider,
      Provider<RequestHandler> cloudClientProvider) {
    return new CloudServiceImplFactory(module, settingsProvider, cloudClientProvider);
  }

  public static CloudRequestLogger proxyProvideCloudServiceImpl(
      AppModule instance, CloudSettings settings, RequestHandler cloudClient) {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNull(
        instance.createCloudSink(settings, cloudClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
