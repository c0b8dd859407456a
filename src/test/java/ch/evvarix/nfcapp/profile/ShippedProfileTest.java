package ch.evvarix.nfcapp.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import ch.ergon.android.util.saf.SafTools;
import ch.evvarix.nfcapp.model.config.HexTriplet;
import ch.evvarix.nfcapp.model.ui.Screen;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profile.validation.ProfileValidationService;
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl;

import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import java.math.BigDecimal;

import javax.validation.Validation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A scanned device's versions select the profile that ships in assets/profiles, loaded with its UI profile. */
@RunWith(ManifestAppTestRunner.class)
@Config(application = Application.class)
public class ShippedProfileTest {

    private DeviceProfileLoader loader;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        ProfileSettings settings = new ProfileSettings() {
            @Override
            public Uri getProfileFolderUri() {
                return null;
            }

            @Override
            public boolean isLegacyMode() {
                return false;
            }

            @Override
            public boolean isCacheEnabled() {
                return false;
            }
        };
        SafTools safTools = new SafTools(context);
        YAMLMapper yamlMapper = (YAMLMapper) new YAMLMapper().registerModule(new GuavaModule()).registerModule(new KotlinModule.Builder().build());
        ProfileValidationService validationService = new ProfileValidationService(new DeviceProfileValidator(),
                Validation.byDefaultProvider().configure().ignoreXmlConfiguration().buildValidatorFactory(), context,
                new BrokeredSlaveDescriptionFactoryImpl());
        loader = new DeviceProfileLoader(context, new UiProfileReader(yamlMapper), validationService,
                new ProfileLoader(new DeviceProfileFactory(new DataProfileAccessHelper())), settings,
                new ProfileUpdateTracker(context.getSharedPreferences("VALIDATED_PROFILES", Context.MODE_PRIVATE), "test", safTools, settings),
                IntegratedProfilesImpl.INSTANCE, safTools);
    }

    @Test
    public void scannedVersionsSelectTheShippedProfile() {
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

    @Test(expected = ProfileArgumentException.class)
    public void aVersionWithoutProfileIsRefused() {
        loader.findDeviceProfileByVersion(new HexTriplet(0, 0x04, 0x123456));
    }
}
