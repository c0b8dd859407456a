package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.cloud.CloudRequestFactory;
import ch.evvarix.nfcapp.cloud.DefaultCloudRequestCreator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Binds CloudRequestFactory to DefaultCloudRequestCreator. The module returns the creator it
 * receives, so get() yields whatever creatorProvider supplies.
 */
public final class CloudDeviceFactory implements Factory<CloudRequestFactory> {
  private final AppModule module;

  private final Provider<DefaultCloudRequestCreator> creatorProvider;

  public CloudDeviceFactory(AppModule module,
      Provider<DefaultCloudRequestCreator> creatorProvider) {
    this.module = module;
    this.creatorProvider = creatorProvider;
  }

  @Override
  public CloudRequestFactory get() {
    return provideCloudDevice(module, creatorProvider.get());
  }

  public static CloudDeviceFactory create(AppModule module,
      Provider<DefaultCloudRequestCreator> creatorProvider) {
    return new CloudDeviceFactory(module, creatorProvider);
  }

  /**
   * A null creator is returned unchanged by the module and then rejected by checkNotNull.
   */
  public static CloudRequestFactory provideCloudDevice(AppModule instance,
      DefaultCloudRequestCreator deviceProvider) {
    return Preconditions.checkNotNull(instance.provideCloudDevice(deviceProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
