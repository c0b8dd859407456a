/*
 * Dagger factory for CloudGuard: get() asks the provider for ApplicationPreferences on each call
 * and builds a new CloudGuard from it, while newInstance builds one from preferences the caller
 * already holds.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CloudGuard_Factory implements Factory<CloudGuard> {
  private final Provider<ApplicationPreferences> preferencesProvider;

  public CloudGuard_Factory(Provider<ApplicationPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public CloudGuard get() {
    return newInstance(preferencesProvider.get());
  }

  public static CloudGuard_Factory create(Provider<ApplicationPreferences> preferencesProvider) {
    return new CloudGuard_Factory(preferencesProvider);
  }

  public static CloudGuard newInstance(ApplicationPreferences preferences) {
    return new CloudGuard(preferences);
  }
}
