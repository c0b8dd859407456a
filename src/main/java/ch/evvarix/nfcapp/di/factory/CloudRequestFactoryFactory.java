/*
 * Exposes DefaultCloudRequestCreator under the CloudRequestFactory interface for Dagger. get()
 * obtains the creator from creatorProvider and routes it through
 * AppModule.provideCloudRequestFactory, which returns it as is. The static helper throws
 * NullPointerException if that result is null.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.cloud.CloudRequestFactory;
import ch.evvarix.nfcapp.cloud.DefaultCloudRequestCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CloudRequestFactoryFactory implements Factory<CloudRequestFactory> {
  private final AppModule module;

  private final Provider<DefaultCloudRequestCreator> creatorProvider;

  public CloudRequestFactoryFactory(AppModule module,
      Provider<DefaultCloudRequestCreator> creatorProvider) {
    this.module = module;
    this.creatorProvider = creatorProvider;
  }

  @Override
  public CloudRequestFactory get() {
    // The creator is fetched on each get(), so the interface and the concrete type resolve to the
    // same object only when creatorProvider is scoped.
    return provideCloudRequestFactory(module, creatorProvider.get());
  }

  public static CloudRequestFactoryFactory create(AppModule module,
      Provider<DefaultCloudRequestCreator> creatorProvider) {
    return new CloudRequestFactoryFactory(module, creatorProvider);
  }

  public static CloudRequestFactory provideCloudRequestFactory(AppModule instance,
      DefaultCloudRequestCreator deviceProvider) {
    return Preconditions.checkNotNull(instance.provideCloudRequestFactory(deviceProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
