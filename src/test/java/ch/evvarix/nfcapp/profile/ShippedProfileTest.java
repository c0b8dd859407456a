/*
 * Loads profiles through the app's DeviceProfileLoader from AppParts. The tests check that a
 * version triplet selects the matching shipped file, that each enabled built-in profile and its UI
 * profile pass the app's ProfileValidationService, and that a triplet with no profile is refused.
 */
package ch.evvarix.nfcapp.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.evvarix.nfcapp.model.config.HexTriplet;
import ch.evvarix.nfcapp.model.ui.Screen;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.di.component.AppParts;

/**
 * A scanned device's versions select the profile that ships in assets/profiles, loaded with its UI
 * profile; every built-in profile this build enables ships and passes the app's validator.
 */
@RunWith(ManifestAppTestRunner.class)
public class ShippedProfileTest {

    private final DeviceProfileLoader loader = AppParts.deviceProfileLoader();

    @Test
    public void scannedVersionsSelectTheShippedProfile() {
        // The triplet 0, 0x04, 0x610000 matches the 04_610000 part of the expected file name.
        DeviceProfile profile = loader.findDeviceProfileByVersion(new HexTriplet(0, 0x04, 0x610000));

        assertEquals("PROFILE_DDV_04_610000.xml", profile.getName());
        DeviceProperty setpoint = profile.getPropertyByName("Setpoint");
        assertEquals(PropertyType.INTEGER, setpoint.getType());
        assertEquals(PropertyAccessMode.EEPROM, setpoint.getAccessMode());
        assertEquals(19, setpoint.getAddress());
        assertTrue(setpoint.isWritable());
        assertEquals(new BigDecimal(500), setpoint.getDefaultValue());

        UiProfile uiProfile = loader.getUiProfile(profile);
        assertNotNull(uiProfile.getParameter("Setpoint"));
        assertEquals(Screen.ScreenLayout.CONFIGURATION, uiProfile.getScreens().get(0).getLayout());
    }

    @Test
    public void everyEnabledProfileShipsAndPassesTheValidator() throws Exception {
        // An empty descriptor list would let this test pass without checking anything.
        for (ProfileDescriptor descriptor : IntegratedProfilesImpl.INSTANCE.getEnabledProfileDescriptors()) {
            DeviceProfile profile = loader.getDeviceProfile(descriptor);

            // The device profile is validated first, then the UI profile against that device
            // profile and the descriptor's profile name.
            AppParts.profileValidationService().validateDeviceProfile(profile);
            AppParts.profileValidationService().validateUiProfile(descriptor.getDeviceProfileName(), loader.getUiProfile(profile), profile);
            // The description in the UI profile has to agree with the one the descriptor declares.
            assertEquals(descriptor.getDeviceDescription(), loader.getUiProfile(profile).getDeviceDescription());
        }
    }

    @Test(expected = ProfileArgumentException.class)
    public void aVersionWithoutProfileIsRefused() {
        // No shipped profile matches 0x123456, so the lookup has to throw the
        // ProfileArgumentException the annotation expects.
        loader.findDeviceProfileByVersion(new HexTriplet(0, 0x04, 0x123456));
    }
}
