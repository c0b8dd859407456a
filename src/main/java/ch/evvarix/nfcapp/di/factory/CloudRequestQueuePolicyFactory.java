package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.cloud.RequestHandler;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestLogger;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestQueuePolicy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds CloudRequestQueuePolicy through AppModule.createCloudSink from a CloudRequestLogger and a
 * RequestHandler, the type RequestHandlerFactory produces. RequestPolicyFactory consumes the result.
 */
public final class CloudRequestQueuePolicyFactory implements Factory<CloudRequestQueuePolicy> {
  private final AppModule module;

  private final Provider<CloudRequestLogger> settingsProvider;

  private final Provider<RequestHandler> cloudClientProvider;

  public CloudRequestQueuePolicyFactory(
      AppModule module,
      Provider<CloudRequestLogger> settingsProvider,
      Provider<RequestHandler> cloudClientProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
    this.cloudClientProvider = cloudClientProvider;
  }

  @Override
  public CloudRequestQueuePolicy get() {
    // The logger is fetched before the request handler. If the logger provider throws, the
    // handler is never requested.
    return proxyProvideCloudServiceImpl(module, settingsProvider.get(), cloudClientProvider.get());
  }

  public static CloudRequestQueuePolicyFactory create(
      AppModule module,
      Provider<CloudRequestLogger> settingsProvider,
      Provider<RequestHandler> cloudClientProvider) {
    return new CloudRequestQueuePolicyFactory(module, settingsProvider, cloudClientProvider);
  }

  public static CloudRequestQueuePolicy proxyProvideCloudServiceImpl(
      AppModule instance, CloudRequestLogger settings, RequestHandler cloudClient) {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNull(
        instance.createCloudSink(settings, cloudClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
