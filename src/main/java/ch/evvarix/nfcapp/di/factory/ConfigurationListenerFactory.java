/*
 * Supplies a ConfigurationListener by passing a DisplayValueUpdater from its provider to
 * AppModule.provideConfiguration, with a null result rejected.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.model.config.ConfigurationListener;
import ch.evvarix.nfcapp.model.config.impl.DisplayValueUpdater;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfigurationListenerFactory implements Factory<ConfigurationListener> {
  private final AppModule module;

  /**
   * Supplies the DisplayValueUpdater, fetched once for every get().
   */
  private final Provider<DisplayValueUpdater> modelProvider;

  public ConfigurationListenerFactory(AppModule module, Provider<DisplayValueUpdater> modelProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
  }

  @Override
  public ConfigurationListener get() {
    return proxyProvideConfig(module, modelProvider.get());
  }

  public static ConfigurationListener proxyProvideConfig(
      AppModule instance, DisplayValueUpdater model) {
    // A null from provideConfiguration makes checkNotNull throw a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        instance.provideConfiguration(model),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
