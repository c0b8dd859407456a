/*
 * Sets the fields declared on DeviceConfigActivity, so that each subcomponent factory for one of
 * its subclasses can call a single helper before adding its own members. The caller supplies the
 * firmware update controller and the configuration UI provider. The profile loader, preferences
 * and cloud request factory are taken from the component's providers at the moment inject runs.
 */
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
    /**
     * Private constructor, so the class is never instantiated and only serves its static helper.
     */
    private DeviceConfigActivityMembers() {
    }

    /**
     * The firmware update controller arrives as a built value, but the configuration UI is passed
     * on as an unresolved Provider.
     */
    static void inject(ActivityBindings a, DeviceConfigActivity instance, FirmwareUpdateController firmwareUpdateController, Provider<ConfigurationUi> configurationUiProvider) {
        a.injectBaseConfigurationActivity(instance, firmwareUpdateController, configurationUiProvider);
        DeviceConfigActivityInjector.injectProfileFactory(instance, a.c.deviceProfileLoaderProvider.get());
        DeviceConfigActivityInjector.injectPreferences(instance, a.c.applicationPreferencesProvider.get());
        DeviceConfigActivityInjector.injectCloudRequestFactory(instance, a.c.cloudRequestFactoryProvider.get());
    }
}
