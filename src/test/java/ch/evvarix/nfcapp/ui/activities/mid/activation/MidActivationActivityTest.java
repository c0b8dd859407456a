package ch.evvarix.nfcapp.ui.activities.mid.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.cloud.CloudAppTestServer;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity;
import ch.evvarix.nfcapp.ui.activities.ScannedMidDevice;
import ch.evvarix.nfcapp.ui.activities.mid.ErrorState;
import ch.evvarix.nfcapp.ui.activities.mid.activation.flow.MidActivationStep;
import de.trox.flowcheck.R;
import standin.device.MidFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;

/**
 * MID activation of the stand-in MID device (profile addresses 32 MID device, 33 lock, 34
 * activate, 35 meter address, 36 commissioning time), started with its button on the configuration
 * screen of the scanned device, whose profile the app loads from the granted profile folder.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class MidActivationActivityTest {

    /** Started before the app, which takes the cloud's address from the setting when it starts. */
    @BeforeClass
    public static void startServer() {
        CloudAppTestServer.get();
    }

    private final MidFieldDevice device = new MidFieldDevice(new byte[]{0x04, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56});

    @Rule
    public TemporaryFolder granted = new TemporaryFolder();

    @Test
    public void commissionerActivatesMidUntilTheDeviceIsLocked() throws Exception {
        MidActivationActivity activity = open("alice@example.com");
        await(activity, MidActivationStep.MID_ACTIVATION_CONFIGURATION);

        // the meter address is entered, "Continue", "Write"
        ScannedMidDevice.enter(activity, "Meter address", "17");
        activity.findViewById(R.id.button_forward).performClick();
        await(activity, MidActivationStep.MID_ACTIVATION_REVIEW);
        activity.findViewById(R.id.button_forward).performClick();
        await(activity, MidActivationStep.MID_ACTIVATION_RUNNING);

        assertEquals(17, device.getValue(35, 1)[0]);
        assertTrue(ByteBuffer.wrap(device.getValue(36, 4)).getInt() > 0);
        // the installer confirms on the device, which sets its MID lock; the screen polls it
        assertTrue(device.confirmMidActivation());
        await(activity, MidActivationStep.MID_ACTIVATION_RESULT_OK);
        assertTrue(ScannedMidDevice.shows(activity, activity.getString(R.string.mid_activation_success_message)));
    }

    @Test
    public void userWithoutTheMidRoleGetsTheNoRoleError() throws Exception {
        MidActivationActivity activity = open("bob@example.com");

        await(activity, ErrorState.ERROR_HAS_NO_ROLE);
    }

    @Test
    public void lockedDeviceIsNotActivatedAgain() throws Exception {
        device.setMidLocked(true);
        MidActivationActivity activity = open("alice@example.com");

        await(activity, ErrorState.ERROR_MID_LOCK_SET);
    }

    /** The signed-in user scans the device and taps "MID activation" on its configuration screen. */
    private MidActivationActivity open(String user) throws Exception {
        ScannedMidDevice.grantProfileFolder(granted.getRoot());
        AppParts.cloudConnectorFactory().getConnector().login(user, "secret");
        CloudAppTestServer.goOnline();
        ConfigurationActivity configuration = ScannedMidDevice.scan(device);
        return Robolectric.buildActivity(MidActivationActivity.class, ScannedMidDevice.press(configuration, "MID activation")).setup().get();
    }

    /** Waits until the activation (polling the device on a timer) is in this state. */
    public static void await(MidActivationActivity activity, Object state) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; state != activity.getCurrentStatus() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(state, activity.getCurrentStatus());
    }
}
