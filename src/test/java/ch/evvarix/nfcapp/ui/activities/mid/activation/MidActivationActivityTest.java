package ch.evvarix.nfcapp.ui.activities.mid.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.model.config.BundleData;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.ProfileHelpersKt;
import ch.evvarix.nfcapp.ui.activities.ScannedConfiguration;
import ch.evvarix.nfcapp.ui.activities.mid.ErrorState;
import ch.evvarix.nfcapp.ui.activities.mid.activation.flow.MidActivationStep;
import ch.evvarix.nfcapp.ui.activities.reports.ReportDevice;
import ch.evvarix.standin.cloud.CloudStandInServer;
import standin.device.NtagFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;

/**
 * MID activation of the stand-in device (a MID device, profile addresses 32 MID mode, 33 lock,
 * 34 activate, 35 meter address, 36 commissioning time) by a signed-in metering commissioner: the
 * shipped profile with its MID parameters and a MID activation block in the profile format (the
 * shipped pair carries none: a valid one needs a MID report, and that a brokered MID sensor).
 */
@RunWith(ManifestAppTestRunner.class)
@Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class MidActivationActivityTest {

    private static final String MID_ACTIVATION = "midActivationConfiguration:\n"
            + "  timerDuration: 30000\n"
            + "  midDeviceCheckParameter: MidDeviceMode\n"
            + "  midDeviceCheckParameterIsMidDeviceValue: 1\n"
            + "  midLockedCheckParameter: MidLockState\n"
            + "  midLockedCheckParameterActivatedValue: 1\n"
            + "  activateDevice: MidActivate\n"
            + "  activateDeviceValue: 1\n"
            + "  commissioningTime: MidCommissioningTime\n"
            + "  configureSections:\n"
            + "    - title: {en: \"MID meter\"}\n"
            + "      parameters: [MidMeterAddress]\n"
            + "  reviewSections:\n"
            + "    - title: {en: \"Device\"}\n"
            + "      parameters: [DeviceType, DeviceMpSerialNumber]\n";

    private static CloudStandInServer server;
    private final NtagFieldDevice device = new NtagFieldDevice(new byte[]{0x04, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56});

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReportDevice.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void commissionerActivatesMidUntilTheDeviceIsLocked() throws Exception {
        MidActivationActivity activity = open("alice@example.com", 0);
        await(activity, MidActivationStep.MID_ACTIVATION_CONFIGURATION);

        // the meter address is entered, "Continue", "Write"
        UiProfile profile = activity.getFullUiProfile();
        activity.getModel().setParameterValue(profile.getParameter("MidMeterAddress"), new BigDecimal(17));
        activity.getStateHandler().transitionTo(MidActivationStep.MID_ACTIVATION_REVIEW);
        activity.getStateHandler().transitionTo(MidActivationStep.WRITING);
        await(activity, MidActivationStep.MID_ACTIVATION_RUNNING);

        assertEquals(17, device.getValue(35, 1)[0]);
        assertTrue(ByteBuffer.wrap(device.getValue(36, 4)).getInt() > 0);
        assertEquals(1, device.getValue(34, 1)[0]);
        // the installer confirms on the device: it sets its MID lock, which the screen polls
        device.setValue(33, new byte[]{1});
        await(activity, MidActivationStep.MID_ACTIVATION_RESULT_OK);
    }

    @Test
    public void userWithoutTheMidRoleGetsTheNoRoleError() throws Exception {
        MidActivationActivity activity = open("bob@example.com", 0);

        await(activity, ErrorState.ERROR_HAS_NO_ROLE);
    }

    @Test
    public void lockedDeviceIsNotActivatedAgain() throws Exception {
        MidActivationActivity activity = open("alice@example.com", 1);

        await(activity, ErrorState.ERROR_MID_LOCK_SET);
    }

    private MidActivationActivity open(String user, int lock) throws Exception {
        // a MID device, lock as given
        device.setValue(32, new byte[]{1, (byte) lock});
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Configuration configuration = BundleData.fromBundle(ScannedConfiguration.of(device), host);
        DeviceProfile profile = configuration.getDeviceProfile();
        AppParts.deviceProfileLoader().register(profile,
                ProfileHelpersKt.createUiProfile(read("PROFILE_DDV_04_610000.yaml") + MID_ACTIVATION, profile));
        AppParts.cloudConnectorFactory().getConnector().login(user, "secret");
        ReportDevice.networkAvailable();
        // as the MID activation button does
        MidActivationNavigator.startForResult(host, configuration);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(MidActivationActivity.class, intent).setup().get();
    }

    private static void await(MidActivationActivity activity, Object state) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; state != activity.getCurrentStatus() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(state, activity.getCurrentStatus());
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/main/assets/profiles", name)), StandardCharsets.UTF_8);
    }
}
