/*
 * Supplies a UserRepository by calling the no-argument FeatureModule.provideModel through a static
 * helper that rejects null; unlike most factories in this package, it depends on FeatureModule
 * rather than AppModule.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.clouddb.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for UserRepository. Each get() creates a new repository, so instances are never shared
 * between calls.
 */
public final class UserRepositoryFactory implements Factory<UserRepository> {
  private final FeatureModule module;

  public UserRepositoryFactory(FeatureModule module) {
    this.module = module;
  }

  @Override
  public UserRepository get() {
    return provideModel(module);
  }

  public static UserRepositoryFactory create(FeatureModule module) {
    return new UserRepositoryFactory(module);
  }

  /**
   * Throws NullPointerException with the fixed message when provideModel returns null.
   */
  public static UserRepository provideModel(FeatureModule instance) {
    return Preconditions.checkNotNull(instance.provideModel(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
