/*
 * Dagger members injector for ScanActivity. injectMembers takes the NFC read task, the device
 * profile loader and the configuration factory from their providers, in that order, and assigns
 * them through static setters that can also be called directly.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.update.ProfiledReadConfigurationTask;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScanActivityInjector implements MembersInjector<ScanActivity> {
  private final Provider<ProfiledReadConfigurationTask> nfcReaderProvider;

  private final Provider<DeviceProfileLoader> deviceProfileFactoryProvider;

  private final Provider<ConfigurationFactory> configurationFactoryProvider;

  public ScanActivityInjector(Provider<ProfiledReadConfigurationTask> nfcReaderProvider,
      Provider<DeviceProfileLoader> deviceProfileFactoryProvider,
      Provider<ConfigurationFactory> configurationFactoryProvider) {
    this.nfcReaderProvider = nfcReaderProvider;
    this.deviceProfileFactoryProvider = deviceProfileFactoryProvider;
    this.configurationFactoryProvider = configurationFactoryProvider;
  }

  @Override
  public void injectMembers(ScanActivity instance) {
    injectNfcReader(instance, nfcReaderProvider.get());
    injectDeviceProfileFactory(instance, deviceProfileFactoryProvider.get());
    injectConfigurationFactory(instance, configurationFactoryProvider.get());
  }

  public static void injectNfcReader(ScanActivity instance,
      ProfiledReadConfigurationTask nfcReader) {
    // The read task goes into the activity's nfcReader field.
    instance.nfcReader = nfcReader;
  }

  public static void injectDeviceProfileFactory(ScanActivity instance,
      DeviceProfileLoader deviceProfileFactory) {
    // The loader is stored in the activity's deviceRepository field, although the parameter is
    // named deviceProfileFactory.
    instance.deviceRepository = deviceProfileFactory;
  }

  public static void injectConfigurationFactory(ScanActivity instance,
      ConfigurationFactory configurationFactory) {
    // Overwrites any factory already set on the instance.
    instance.configurationFactory = configurationFactory;
  }
}
