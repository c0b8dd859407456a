/*
 * Exposes one static call into TrendingModule.provideTrendingPresenter for callers that already
 * hold the updater, the converter and the configuration factory. It keeps no state and holds no
 * providers.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.model.config.impl.DisplayValueConverter;
import ch.evvarix.nfcapp.ui.activities.trending.TrendingPresenter;

import dagger.internal.Preconditions;

public final class TrendingPresenterFactory {
  /**
   * Delegates to TrendingModule.provideTrendingPresenter. A null result becomes a
   * NullPointerException here, so callers never receive a null TrendingPresenter.
   */
  public static TrendingPresenter proxyProvideTrendingPresenter(
      TrendingModule instance,
      CyclicConfigurationUpdater cyclicConfigurationUpdater,
      DisplayValueConverter displayValueConverter,
      ConfigurationFactory configurationFactory) {
    // The three arguments go through in the order received. A null module instance throws before
    // any presenter is built.
    return Preconditions.checkNotNull(
        instance.provideTrendingPresenter(
            cyclicConfigurationUpdater, displayValueConverter, configurationFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
