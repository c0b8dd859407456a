/*
 * Supplies CloudRequestRepository through FeatureModule rather than AppModule. get() draws a
 * CloudRequestLogger from cloudSink and passes it to FeatureModule.provideFeatureService, which
 * constructs a new repository around it. The static helper checks that the result is not null.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.cloud.impl.CloudRequestLogger;
import ch.evvarix.nfcapp.clouddb.CloudRequestRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CloudRequestRepositoryFactory implements Factory<CloudRequestRepository> {
  private final FeatureModule module;

  private final Provider<CloudRequestLogger> cloudSink;

  public CloudRequestRepositoryFactory(FeatureModule module,
      Provider<CloudRequestLogger> cloudSink) {
    this.module = module;
    this.cloudSink = cloudSink;
  }

  @Override
  public CloudRequestRepository get() {
    // Because FeatureModule builds a new repository per call, each get() returns a distinct
    // repository unless the component caches it.
    return provideFeatureService(module, cloudSink.get());
  }

  public static CloudRequestRepositoryFactory create(FeatureModule module,
      Provider<CloudRequestLogger> cloudSink) {
    return new CloudRequestRepositoryFactory(module, cloudSink);
  }

  public static CloudRequestRepository provideFeatureService(FeatureModule instance,
      CloudRequestLogger cloudSink) {
    return Preconditions.checkNotNull(instance.provideFeatureService(cloudSink), "Cannot return null from a non-@Nullable @Provides method");
  }
}
