/*
 * Static setters that write application preferences and a device profile loader into a
 * SplashScreenActivity's fields, one field per method, with no checks on the values.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;


public final class SplashScreenActivityMembersInjector {
  public static void injectPreferences(SplashScreenActivity instance,
      ApplicationPreferences preferences) {
    instance.applicationPrefs = preferences;
  }

  public static void injectProfileFactory(SplashScreenActivity instance,
      DeviceProfileLoader profileFactory) {
    instance.deviceProfileFactory = profileFactory;
  }
}
