package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.config.DeviceConfigActivity;
import ch.evvarix.nfcapp.ui.activities.config.DeviceConfigActivityInjector;

import javax.inject.Provider;

/**
 * Member injection shared by the activities that extend DeviceConfigActivity, base class first.
 */
final class DeviceConfigActivityMembers {
    private DeviceConfigActivityMembers() {
    }

    static void inject(DaggerMainComponent c, DeviceConfigActivity instance, FirmwareUpdateController firmwareUpdateController, Provider<ConfigurationUi> configurationUiProvider) {
        c.injectBaseConfigurationActivity(instance, firmwareUpdateController, configurationUiProvider);
        DeviceConfigActivityInjector.injectProfileFactory(instance, c.deviceProfileLoaderProvider.get());
        DeviceConfigActivityInjector.injectPreferences(instance, c.applicationPreferencesProvider.get());
        DeviceConfigActivityInjector.injectCloudRequestFactory(instance, c.cloudRequestFactoryProvider.get());
    }
}
