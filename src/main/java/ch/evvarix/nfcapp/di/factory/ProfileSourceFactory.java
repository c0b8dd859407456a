package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.profile.ProfileDescriptorProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProfileSourceFactory implements Factory<ProfileDescriptorProvider> {
  private final AppModule module;

  public ProfileSourceFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ProfileDescriptorProvider get() {
    return provideProfileSource(module);
  }

  public static ProfileSourceFactory create(AppModule module) {
    return new ProfileSourceFactory(module);
  }

  /**
   * Delegates to provideIntegratedProfiles. get() therefore always yields the shared
   * IntegratedProfilesImpl.INSTANCE, never a new object.
   */
  public static ProfileDescriptorProvider provideProfileSource(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideIntegratedProfiles(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
