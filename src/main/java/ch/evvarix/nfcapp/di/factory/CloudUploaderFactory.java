/*
 * Supplies a CloudUploader. get() takes a CloudConnectorFactory from its provider and passes it to
 * AppModule.createCloudPoller, and a null result ends in a NullPointerException.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.impl.CloudUploader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Produces the CloudUploader by passing the CloudConnectorFactory to AppModule.createCloudPoller.
 * RequestHandlerFactory takes this type as its input.
 */
public final class CloudUploaderFactory implements Factory<CloudUploader> {
  private final AppModule module;

  /**
   * Source of the CloudConnectorFactory argument, asked once per get() call.
   */
  private final Provider<CloudConnectorFactory> factoryProvider;

  public CloudUploaderFactory(
      AppModule module, Provider<CloudConnectorFactory> factoryProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public CloudUploader get() {
    // Nothing is kept between calls, so each call produces whatever the module returns for a
    // freshly fetched connector factory.
    return proxyProvideCloudConnector(module, factoryProvider.get());
  }

  public static CloudUploaderFactory create(
      AppModule module, Provider<CloudConnectorFactory> factoryProvider) {
    return new CloudUploaderFactory(module, factoryProvider);
  }

  public static CloudUploader proxyProvideCloudConnector(
      AppModule instance, CloudConnectorFactory factory) {
    // checkNotNull throws rather than returning null, using the message below.
    return Preconditions.checkNotNull(
        instance.createCloudPoller(factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
