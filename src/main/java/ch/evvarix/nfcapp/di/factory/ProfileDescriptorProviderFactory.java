/*
 * Supplies a ProfileDescriptorProvider by calling AppModule.provideIntegratedProfiles with no
 * inputs and rejecting null. It stores only the module and caches nothing, so any sharing of the
 * returned object is up to the module.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.profile.ProfileDescriptorProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProfileDescriptorProviderFactory implements Factory<ProfileDescriptorProvider> {
  private final AppModule module;

  public ProfileDescriptorProviderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ProfileDescriptorProvider get() {
    return provideProfileDescriptorProvider(module);
  }

  public static ProfileDescriptorProviderFactory create(AppModule module) {
    return new ProfileDescriptorProviderFactory(module);
  }

  /**
   * Delegates to provideIntegratedProfiles. get() therefore always yields the shared
   * IntegratedProfilesImpl.INSTANCE, never a new object.
   */
  public static ProfileDescriptorProvider provideProfileDescriptorProvider(AppModule instance) {
    // A null from provideIntegratedProfiles throws NullPointerException here instead of reaching
    // the caller.
    return Preconditions.checkNotNull(instance.provideIntegratedProfiles(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
