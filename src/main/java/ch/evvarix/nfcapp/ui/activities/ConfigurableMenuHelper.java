/*
 * Connects an activity's options menu to a device's configurable menu option. updateMenuItem shows
 * and titles one fixed menu item when the ui profile has that option, and isConfigurableMenuItem
 * recognises taps on it. buildProfile turns the option into a one-screen ui profile, and
 * showInitialConfiguration hands a configuration to ConfigurationLauncher.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;

import de.trox.flowcheck.R;

public final class ConfigurableMenuHelper {

    private final int configurableMenuItemId;

    private final DeviceProfileLoader deviceProfileFactory;

    public ConfigurableMenuHelper(DeviceProfileLoader deviceProfileFactory) {
        // Always the single resource id action_configurable_menu_option; isConfigurableMenuItem
        // compares against the same id.
        configurableMenuItemId = R.id.action_configurable_menu_option;
        this.deviceProfileFactory = deviceProfileFactory;
    }

    /**
     * Shows the configurable menu option item and sets its title if the profile has such an option.
     */
    public final void updateMenuItem(Menu actionMenu, UiProfile fullUiProfile) {
        if(fullUiProfile.hasConfigurableMenuOption()) {
            int menuOptionAction = configurableMenuItemId;
            // Assumes the menu contains this item; findItem is called a second time below and
            // returns the same item.
            actionMenu.findItem(menuOptionAction).setVisible(true);
            MenuItem menuItem = actionMenu.findItem(menuOptionAction);
            int titleStringId = fullUiProfile.getConfigurableMenuOption().getLayout().getTitleStringId();
            menuItem.setTitle(titleStringId);
        }
    }

    /**
     * Builds a ui profile for the given device profile with its strings, parameters and release code
     * modules and the configurable menu option as its only screen.
     */
    public final UiProfile buildProfile(DeviceProfile deviceProfile) {
        UiProfile uiProfile = deviceProfileFactory.getUiProfile(deviceProfile);

        UiProfile.Builder profileBuilder = new UiProfile.Builder(deviceProfile)
                .setStrings(uiProfile.getStrings());
        profileBuilder.addParameters(uiProfile.getParameters());
        for (String rcModule : uiProfile.getReleaseCodeModules()) {
            profileBuilder.addReleaseCodeModule(rcModule);
        }

        // The configurable menu option is added as the profile's only screen, with no layout set
        // here.
        profileBuilder.addScreen(uiProfile.getConfigurableMenuOption());

        return profileBuilder.build();
    }

    public final void showInitialConfiguration(Activity activity, Configuration initialConfiguration) {
        ConfigurationLauncher.startConfiguration(activity, initialConfiguration);
    }

    public final boolean isConfigurableMenuItem(MenuItem item) {
        return item.getItemId() == R.id.action_configurable_menu_option;
    }
}
