package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.model.config.UiConfiguration;

import dagger.c.c_2;

import e.b.a;

public final class HealthStatusProviderImpl_Factory implements c_2<HealthStatusProviderImpl> {
  private final a<UiConfiguration> modelProvider;

  public HealthStatusProviderImpl_Factory(a<UiConfiguration> modelProvider) {
    this.modelProvider = modelProvider;
  }

  /**
   * Reads the model provider on each call, so every get() builds a new HealthStatusProviderImpl.
   */
  @Override
  public HealthStatusProviderImpl get() {
    return newInstance(modelProvider.get());
  }

  public static HealthStatusProviderImpl_Factory create(a<UiConfiguration> modelProvider) {
    return new HealthStatusProviderImpl_Factory(modelProvider);
  }

  public static HealthStatusProviderImpl newInstance(UiConfiguration model) {
    return new HealthStatusProviderImpl(model);
  }
}
