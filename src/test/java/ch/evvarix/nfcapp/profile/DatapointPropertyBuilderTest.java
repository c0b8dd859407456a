/*
 * Builds small device profiles from inline XML and checks how the builder turns a datapoint's
 * aspect features into DeviceProperty values. profile() puts the given feature elements into
 * datapoint 7 of one subprofile, next to datapoint 8, which carries only an unrelated aspect. Each
 * test looks the resulting property up by name or id. The cases are the choice of access mode, the
 * skipping of datapoints without the aspect, fixpoint and serial formats, and profiles that must
 * fail with ProfileException.
 */
package ch.evvarix.nfcapp.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import ch.evvarix.nfcapp.devcom.impl.MpOperations;
import ch.evvarix.nfcapp.model.raw.SerialNumber;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

/** The features of a datapoint's belimoassistant aspect become the device property. */
@RunWith(ManifestAppTestRunner.class)
@Config(application = Application.class)
public class DatapointPropertyBuilderTest {

    private static DeviceProfile profile(String features) {
        return ProfileHelpersKt.createDeviceProfile(
                "<partialmodel version=\"1.0\"><dataprofiles><dataprofile id=\"T\" version=\"1.0\"><properties>"
                        + "<property key=\"dhv\" value=\"0x04\"/><property key=\"ddv\" value=\"0x610000\"/>"
                        + "<property key=\"UseLegacyDataProfile1Identifier\" value=\"false\"/></properties>"
                        + "<subprofilerefs><subprofileref id=\"S\" version=\"1\"/></subprofilerefs></dataprofile></dataprofiles>"
                        + "<subprofiles><subprofile id=\"S\" version=\"1\"><aspects/><datapoints><datapoint id=\"7\"><aspects>"
                        + "<aspect aspect=\"belimoassistant\">" + features + "</aspect></aspects></datapoint>"
                        + "<datapoint id=\"8\"><aspects><aspect aspect=\"other\"/></aspects></datapoint>"
                        + "</datapoints></subprofile></subprofiles></partialmodel>");
    }

    /**
     * For example, f("name", "a") gives <aspectvalue feature="name">a</aspectvalue>.
     */
    private static String f(String feature, String value) {
        return "<aspectvalue feature=\"" + feature + "\">" + value + "</aspectvalue>";
    }

    @Test
    public void accessModeFollowsAddressAndModelId() {
        // Address plus modelId gives BOTH and a read operation alone gives MP_TUNNEL. No location
        // at all gives NOT_ON_DEVICE, and an explicit accessMode overrides the address.
        assertEquals(PropertyAccessMode.BOTH, profile(f("name", "a") + f("address", "4") + f("modelId", "12")).getPropertyByName("a").getAccessMode());
        assertEquals(PropertyAccessMode.MP_TUNNEL, profile(f("name", "a") + f("readOperation", "GET_STRESS")).getPropertyByName("a").getAccessMode());
        assertEquals(PropertyAccessMode.NOT_ON_DEVICE, profile(f("name", "a")).getPropertyByName("a").getAccessMode());
        assertEquals(PropertyAccessMode.MP_TUNNEL, profile(f("name", "a") + f("address", "4") + f("accessMode", "mp_tunnel")).getPropertyByName("a").getAccessMode());
    }

    @Test
    public void datapointsWithoutTheAspectAreSkippedAndIdsKept() {
        DeviceProfile profile = profile(f("name", "a") + f("readOperation", "GET_STRESS"));
        // Datapoint 8 lacks the aspect and yields no property, so only datapoint 7 remains, still
        // under id "7".
        assertEquals(1, profile.getProperties().size());
        DeviceProperty property = profile.getPropertyById(new DevicePropertyId("7"));
        assertEquals("a", property.getName());
        assertEquals(MpOperations.GET_STRESS, property.getReadOperation());
    }

    @Test
    public void fixpointFormatSetsScalingAndSign() {
        DeviceProperty property = profile(f("name", "t") + f("format", "application/vnd.evvarix.fixpt; scale=2; signed") + f("default", "-1234"))
                .getPropertyByName("t");
        // scale=2 becomes a factor of 0.01 with two decimal places. compareTo is used because it
        // ignores BigDecimal scale, so 0.01 and 0.010 compare equal.
        assertEquals(0, new BigDecimal("0.01").compareTo(property.getScalingFactor()));
        assertEquals(2, property.getDecimalPlaces());
        assertTrue(property.isSigned());
        // The default comes back as -1234 exactly as written, without the scaling applied.
        assertEquals(new BigDecimal(-1234), property.getDefaultValue());
        assertNull(property.getCloudUploadType());
    }

    @Test
    public void serialFormatWithoutBaseTypeTakesASerialDefault() {
        // The serial format alone makes the type SERIAL, and the default is parsed as a
        // SerialNumber.
        DeviceProperty property = profile(f("name", "s") + f("format", "application/vnd.evvarix.serialnumber") + f("length", "7")
                + f("default", "12345-10001-010-123")).getPropertyByName("s");
        assertEquals(PropertyType.SERIAL, property.getType());
        assertEquals(SerialNumber.parse("12345-10001-010-123"), property.getDefaultValue());
    }

    @Test
    public void brokenDatapointsFailTheProfile() {
        // The four broken cases are: no name, an unparsable serial default, a float base type with
        // nothing else, and an unknown read operation.
        for (String features : new String[]{f("length", "2"), f("name", "s") + f("assistantBaseType", "serial") + f("default", "nonsense"),
                f("name", "x") + f("assistantBaseType", "float"), f("name", "x") + f("readOperation", "NO_SUCH_OPERATION")}) {
            try {
                profile(features);
                // fail throws an AssertionError, which is not an Exception, so an accepted profile
                // escapes the catch and fails the test.
                fail("accepted " + features);
            } catch (Exception e) {
                // Any other exception type fails with its class name as the message.
                assertTrue(e.getClass().getName(), e instanceof ProfileException);
            }
        }
    }
}
