package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.cloud.RequestHandler;
import ch.evvarix.nfcapp.cloud.impl.CloudUploader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Turns a CloudUploader into a RequestHandler through AppModule.provideCloudPoller.
 * CloudConnectorProviderFactory produces the CloudUploader type, and CloudServiceImplFactory
 * consumes RequestHandler.
 */
public final class CloudClientFactory implements Factory<RequestHandler> {
  private final AppModule module;

  private final Provider<CloudUploader> cloudServiceProvider;

  public CloudClientFactory(AppModule module, Provider<CloudUploader> cloudServiceProvider) {
    this.module = module;
    this.cloudServiceProvider = cloudServiceProvider;
  }

  @Override
  public RequestHandler get() {
    return proxyProvideCloudClient(module, cloudServiceProvider.get());
  }

  public static CloudClientFactory create(AppModule module, Provider<CloudUploader> cloudServiceProvider) {
    return new CloudClientFactory(module, cloudServiceProvider);
  }

  public static RequestHandler proxyProvideCloudClient(
      AppModule instance, CloudUploader cloudService) {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNull(
        instance.provideCloudPoller(cloudService),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
