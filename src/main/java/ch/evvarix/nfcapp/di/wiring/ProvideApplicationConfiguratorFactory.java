/*
 * Dagger Factory for ApplicationConfigurator. It needs no providers, only the module. Each get,
 * like the static proxy, calls the module, which creates a new ApplicationConfiguratorImpl each
 * time. A null result throws NullPointerException.
 */
package ch.evvarix.nfcapp.di.wiring;

import ch.evvarix.nfcapp.application.ApplicationConfigurator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideApplicationConfiguratorFactory implements Factory<ApplicationConfigurator> {
  private final AppModule module;

  public ProvideApplicationConfiguratorFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ApplicationConfigurator get() {
    // Because the module constructs a new configurator on each call, get never returns a shared
    // instance by itself.
    return Preconditions.checkNotNull(module.provideApplicationConfigurator(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Builds the factory around the given module. This is equivalent to the constructor.
   */
  public static ProvideApplicationConfiguratorFactory create(AppModule module) {
    return new ProvideApplicationConfiguratorFactory(module);
  }

  /**
   * Proxies {@link AppModule#provideApplicationConfigurator()}.
   */
  public static ApplicationConfigurator provideApplicationConfigurator(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideApplicationConfigurator(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
