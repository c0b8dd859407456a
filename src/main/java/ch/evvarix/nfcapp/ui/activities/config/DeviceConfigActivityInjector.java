/*
 * Fills the three injected fields of a DeviceConfigActivity. injectMembers takes one instance from
 * each provider, in the order profile loader, preferences, cloud request factory, and hands each
 * to the matching static helper. The helpers write the public fields directly and can also be
 * called alone to set a single dependency.
 */
package ch.evvarix.nfcapp.ui.activities.config;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.cloud.CloudRequestFactory;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceConfigActivityInjector implements MembersInjector<DeviceConfigActivity> {
  private final Provider<DeviceProfileLoader> profileFactoryProvider;

  private final Provider<ApplicationPreferences> preferencesProvider;

  private final Provider<CloudRequestFactory> cloudRequestFactoryProvider;

  public DeviceConfigActivityInjector(Provider<DeviceProfileLoader> profileFactoryProvider,
      Provider<ApplicationPreferences> preferencesProvider,
      Provider<CloudRequestFactory> cloudRequestFactoryProvider) {
    this.profileFactoryProvider = profileFactoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.cloudRequestFactoryProvider = cloudRequestFactoryProvider;
  }

  @Override
  public void injectMembers(DeviceConfigActivity instance) {
    // Each call asks the providers anew, so whether instances are shared depends on how the
    // providers are scoped.
    injectProfileFactory(instance, profileFactoryProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectCloudRequestFactory(instance, cloudRequestFactoryProvider.get());
  }

  public static void injectProfileFactory(DeviceConfigActivity instance,
      DeviceProfileLoader profileFactory) {
    instance.profileFactory = profileFactory;
  }

  public static void injectPreferences(DeviceConfigActivity instance,
      ApplicationPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectCloudRequestFactory(DeviceConfigActivity instance,
      CloudRequestFactory cloudRequestFactory) {
    instance.cloudRequestFactory = cloudRequestFactory;
  }
}
