/*
 * Finds the firmware license that fits a configuration by scanning the release codes stored in
 * preferences. The configuration's device profile is turned into a UI profile, and only licenses
 * for that profile's release-code modules count. The configuration's description acts as the drive
 * name that a license's drive patterns must match. hasLicense is simply findLicense tested against
 * null.
 */
package ch.evvarix.nfcapp.e;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;

import java.util.Iterator;

public final class DefaultLicenseLookup implements LicenseLookup {
    private final ApplicationPreferences preferences;
    private final DeviceProfileLoader profileFactory;

    public DefaultLicenseLookup(ApplicationPreferences prefs, DeviceProfileLoader profileFactory) {
        this.preferences = prefs;
        this.profileFactory = profileFactory;
    }

    @Override
    public boolean hasLicense(Configuration configuration) {
        return findLicense(configuration) != null;
    }

    @Override
    public FirmwareLicense findLicense(Configuration configuration) {
        // A null description becomes empty, so matchesDrive always receives a non-null string.
        String configDescription = configuration.getDescription();
        if (configDescription == null) {
            configDescription = "";
        }
        DeviceProfileLoader deviceProfileLoader = this.profileFactory;
        DeviceProfile deviceProfile = configuration.getDeviceProfile();
        UiProfile uiProfile = deviceProfileLoader.getUiProfile(deviceProfile);
        Iterator<FirmwareLicense> it = this.preferences.getReleaseCodes().iterator();
        // first valid license for one of the profile's modules that matches the drive
        while (it.hasNext()) {
            FirmwareLicense license = it.next();
            // getState turns an OK code into EXPIRED once its expiry day has passed, so expired
            // licenses are skipped here; the first license passing all three tests in stored order
            // wins.
            if (license.getState() == FirmwareLicense.LicenseState.OK
                    && uiProfile.getReleaseCodeModules().contains(license.getModule())
                    && license.matchesDrive(configDescription)) {
                return license;
            }
        }
        // Null when no stored release code qualifies, including when there are none.
        return null;
    }

}
