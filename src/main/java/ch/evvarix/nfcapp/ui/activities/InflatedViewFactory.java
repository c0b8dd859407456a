package ch.evvarix.nfcapp.ui.activities;

import android.view.LayoutInflater;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds a new ReleaseCodeAdapter from the provided LayoutInflater on
 * every get(); nothing is cached.
 */
public final class InflatedViewFactory implements Factory<ReleaseCodeAdapter> {
  private final Provider<LayoutInflater> inflaterProvider;

  public InflatedViewFactory(Provider<LayoutInflater> inflaterProvider) {
    this.inflaterProvider = inflaterProvider;
  }

  @Override
  public ReleaseCodeAdapter get() {
    return provideView(inflaterProvider.get());
  }

  public static ReleaseCodeAdapter provideView(LayoutInflater inflater) {
    return new ReleaseCodeAdapter(inflater);
  }
}
