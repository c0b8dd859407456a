/*
 * Exposes HealthStatusProviderImpl as GlobalHealthProvider for Dagger. get() takes the
 * implementation from healthStatusProvider and routes it through
 * AppModule.provideGlobalHealthProvider, which returns the same object. The static helper throws
 * NullPointerException with the given message on null.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.ui.activities.GlobalHealthProvider;
import ch.evvarix.nfcapp.ui.activities.HealthStatusProviderImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GlobalHealthProviderFactory implements Factory<GlobalHealthProvider> {
  private final AppModule module;

  private final Provider<HealthStatusProviderImpl> healthStatusProvider;

  public GlobalHealthProviderFactory(AppModule module,
      Provider<HealthStatusProviderImpl> healthStatusProvider) {
    this.module = module;
    this.healthStatusProvider = healthStatusProvider;
  }

  @Override
  public GlobalHealthProvider get() {
    // The interface binding shares the implementation's identity, so consumers of either type see
    // one health provider only when healthStatusProvider is scoped.
    return provideGlobalHealthProvider(module, healthStatusProvider.get());
  }

  public static GlobalHealthProviderFactory create(AppModule module,
      Provider<HealthStatusProviderImpl> healthStatusProvider) {
    return new GlobalHealthProviderFactory(module, healthStatusProvider);
  }

  public static GlobalHealthProvider provideGlobalHealthProvider(AppModule instance,
      HealthStatusProviderImpl healthStatusProvider) {
    return Preconditions.checkNotNull(instance.provideGlobalHealthProvider(healthStatusProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
