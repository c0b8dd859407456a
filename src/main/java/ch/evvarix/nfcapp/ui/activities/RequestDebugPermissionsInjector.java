/*
 * Dagger members injector that gives RequestDebugPermissionsActivity its ApplicationPreferences.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.application.ApplicationPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RequestDebugPermissionsInjector implements MembersInjector<RequestDebugPermissionsActivity> {
  private final Provider<ApplicationPreferences> applicationPreferencesProvider;

  public RequestDebugPermissionsInjector(
      Provider<ApplicationPreferences> applicationPreferencesProvider) {
    this.applicationPreferencesProvider = applicationPreferencesProvider;
  }

  @Override
  public void injectMembers(RequestDebugPermissionsActivity instance) {
    injectPreferences(instance, applicationPreferencesProvider.get());
  }

  public static void injectPreferences(RequestDebugPermissionsActivity instance,
      ApplicationPreferences applicationPreferences) {
    // The injected value is stored in the activity's applicationPrefs field, not a field named
    // preferences.
    instance.applicationPrefs = applicationPreferences;
  }
}
