package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.cloud.impl.CloudRequestQueuePolicy;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Produces CloudRequestQueuePolicy from a CloudRequestLogger through
 * AppModule.provideCloudSinkBase. CloudServiceImplFactory produces the logger type.
 */
public final class CloudSessionFactory implements Factory<CloudRequestQueuePolicy> {
  private final AppModule module;

  private final Provider<CloudRequestLogger> sessionProvider;

  public CloudSessionFactory(
      AppModule module, Provider<CloudRequestLogger> sessionProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public CloudRequestQueuePolicy get() {
    return proxyProvideCloudSession(module, sessionProvider.get());
  }

  public static CloudSessionFactory create(
      AppModule module, Provider<CloudRequestLogger> sessionProvider) {
    return new CloudSessionFactory(module, sessionProvider);
  }

  public static CloudRequestQueuePolicy proxyProvideCloudSession(
      AppModule instance, CloudRequestLogger session) {
    // A null result throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        instance.provideCloudSinkBase(session),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
