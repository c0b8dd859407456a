/*
 * Builds the app's profile validation service on the default Bean Validation provider and runs it
 * on the shipped 04_610000 profile XML after text edits. One test breaks two rules at once and
 * expects both reasons in a single ProfileException message. The other adds a read operation to
 * the property at address 52 and expects no exception.
 */
package ch.evvarix.nfcapp.profile;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import ch.evvarix.nfcapp.profile.validation.ProfileValidationService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.validation.Validation;

import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Profiles from the profile folder are validated with Bean Validation before they are used. */
@RunWith(ManifestAppTestRunner.class)
@Config(application = Application.class)
public class ProfileValidationTest {

    /**
     * Reads the profile from the source tree by a relative path, so these tests rely on the module
     * directory being the working directory.
     */
    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/main/assets/profiles", name)), StandardCharsets.UTF_8);
    }

    /**
     * ignoreXmlConfiguration makes the factory skip any validation.xml, so only the constraints
     * declared on the profile classes apply.
     */
    private final ProfileValidationService service = new ProfileValidationService(new DeviceProfileValidator(),
            Validation.byDefaultProvider().configure().ignoreXmlConfiguration().buildValidatorFactory(),
            RuntimeEnvironment.getApplication(), new BrokeredSlaveDescriptionFactoryImpl());

    @Test
    public void profileWithoutRequiredPropertiesIsRefusedWithTheReason() throws Exception {
        // the serial number is 6 bytes long and the write sequence number is missing
        String xml = read("PROFILE_DDV_04_610000.xml")
                .replace("<aspectvalue feature=\"length\">7</aspectvalue>", "<aspectvalue feature=\"length\">6</aspectvalue>")
                .replace("NfcMobileAppWriteSequenceNumber", "SomethingElse");
        DeviceProfile profile = ProfileHelpersKt.createDeviceProfile(xml);
        try {
            service.validateDeviceProfile(profile);
            fail("broken profile accepted");
        } catch (ProfileException e) {
            // Both assertions check one message, so the service has to collect every failure
            // before throwing rather than stop at the first.
            assertTrue(e.getMessage(), e.getMessage().contains("Missing properties [NfcMobileAppWriteSequenceNumber]"));
            assertTrue(e.getMessage(), e.getMessage().contains("'DeviceMpSerialNumber' must have length '7'"));
        }
    }

    @Test
    public void securityCodeAlsoReadWithAnMpOperationIsAccepted() throws Exception {
        // the code read with its own operation has no model id, like the properties not read over MP
        String xml = read("PROFILE_DDV_04_610000.xml").replace("<aspectvalue feature=\"address\">52</aspectvalue>",
                "<aspectvalue feature=\"address\">52</aspectvalue><aspectvalue feature=\"readOperation\">PEEK</aspectvalue>");
        // The test passes only if validateDeviceProfile returns without throwing.
        service.validateDeviceProfile(ProfileHelpersKt.createDeviceProfile(xml));
    }
}
