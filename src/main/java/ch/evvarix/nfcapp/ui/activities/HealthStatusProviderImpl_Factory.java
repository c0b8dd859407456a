/*
 * Factory that builds a HealthStatusProviderImpl from a UiConfiguration. get pulls a model from
 * the provider on each call and passes it to newInstance, which calls the constructor, so no
 * instance is cached. create only wraps the provider.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.model.config.UiConfiguration;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HealthStatusProviderImpl_Factory implements Factory<HealthStatusProviderImpl> {
  private final Provider<UiConfiguration> modelProvider;

  public HealthStatusProviderImpl_Factory(Provider<UiConfiguration> modelProvider) {
    this.modelProvider = modelProvider;
  }

  @Override
  public HealthStatusProviderImpl get() {
    return newInstance(modelProvider.get());
  }

  public static HealthStatusProviderImpl_Factory create(Provider<UiConfiguration> modelProvider) {
    return new HealthStatusProviderImpl_Factory(modelProvider);
  }

  public static HealthStatusProviderImpl newInstance(UiConfiguration model) {
    return new HealthStatusProviderImpl(model);
  }
}
