/*
 * Resolves a CloudUploader from its provider on each get() and passes it to
 * AppModule.provideCloudPoller, returning the result as a RequestHandler after a null check. The
 * factory stores just the module and the provider, so repeated get() calls repeat both the
 * provider lookup and the module call.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.cloud.RequestHandler;
import ch.evvarix.nfcapp.cloud.impl.CloudUploader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Turns a CloudUploader into a RequestHandler through AppModule.provideCloudPoller.
 * CloudUploaderFactory produces the CloudUploader type, and CloudRequestQueuePolicyFactory
 * consumes RequestHandler.
 */
public final class RequestHandlerFactory implements Factory<RequestHandler> {
  private final AppModule module;

  private final Provider<CloudUploader> cloudServiceProvider;

  public RequestHandlerFactory(AppModule module, Provider<CloudUploader> cloudServiceProvider) {
    this.module = module;
    this.cloudServiceProvider = cloudServiceProvider;
  }

  @Override
  public RequestHandler get() {
    return proxyProvideCloudClient(module, cloudServiceProvider.get());
  }

  public static RequestHandlerFactory create(AppModule module, Provider<CloudUploader> cloudServiceProvider) {
    return new RequestHandlerFactory(module, cloudServiceProvider);
  }

  /**
   * Static entry point that takes the uploader directly; its name differs from provideCloudPoller,
   * the module method it calls.
   */
  public static RequestHandler proxyProvideCloudClient(
      AppModule instance, CloudUploader cloudService) {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNull(
        instance.provideCloudPoller(cloudService),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
