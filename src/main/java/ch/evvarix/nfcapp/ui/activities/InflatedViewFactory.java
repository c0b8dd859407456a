package ch.evvarix.nfcapp.ui.activities;

import android.view.LayoutInflater;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds a new ReleaseCodeListAdapter from the provided LayoutInflater on
 * every get(); nothing is cached.
 */
public final class InflatedViewFactory implements Factory<ReleaseCodeListAdapter> {
  private final Provider<LayoutInflater> inflaterProvider;

  public InflatedViewFactory(Provider<LayoutInflater> inflaterProvider) {
    this.inflaterProvider = inflaterProvider;
  }

  @Override
  public ReleaseCodeListAdapter get() {
    return provideView(inflaterProvider.get());
  }

  public static ReleaseCodeListAdapter provideView(LayoutInflater inflater) {
    return new ReleaseCodeListAdapter(inflater);
  }
}
