package ch.evvarix.nfcapp.ui.activities.resetandrestart;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.ui.activities.ScannedConfiguration;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.impl.ResetRestartStep;
import de.trox.flowcheck.R;
import standin.device.NtagFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;

/**
 * Reset and restart through the app: the scanned configuration opens the screen as the reset and
 * restart buttons do; reset writes only after its warning is confirmed, restart at once, and the
 * device then holds the profile's value (DeviceCommand, profile address 30). Each screen shows the
 * title of the action from its first state on.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class ResetAndRestartActivityTest {
    private final NtagFieldDevice device = new NtagFieldDevice(new byte[]{0x04, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26});

    @Test
    public void resetWritesTheResetValueAfterTheWarning() throws Exception {
        ResetAndRestartActivity activity = open(RestartAction.RESET, true);
        assertEquals(ResetRestartStep.RESET_CONFIGURATION_WARNING, activity.stateHandler.getCurrentState());
        assertEquals("Reset configuration", shownTitle(activity));
        assertEquals(0, device.getValue(30, 1)[0]);

        // the user confirms with the warning's Reset button
        activity.findViewById(R.id.button_forward).performClick();
        awaitRestart(activity);

        assertEquals(ResetRestartStep.RESTART_IN_PROGRESS, activity.stateHandler.getCurrentState());
        assertEquals("Reset configuration", shownTitle(activity));
        assertEquals(1, device.getValue(30, 1)[0]);
    }

    @Test
    public void restartWritesTheRestartValueAtOnce() throws Exception {
        ResetAndRestartActivity activity = open(RestartAction.RESTART, true);
        awaitRestart(activity);

        assertEquals(ResetRestartStep.RESTART_IN_PROGRESS, activity.stateHandler.getCurrentState());
        assertEquals("Restart device", shownTitle(activity));
        assertEquals(2, device.getValue(30, 1)[0]);
    }

    @Test
    public void aDeviceWithoutPowerGetsNoWarningToConfirm() throws Exception {
        ResetAndRestartActivity activity = open(RestartAction.RESET, false);

        assertEquals(ch.evvarix.nfcapp.ui.activities.mid.ErrorState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED, activity.getCurrentStatus());
    }

    private static String shownTitle(ResetAndRestartActivity activity) {
        TextView title = activity.findViewById(R.id.text_header_1);
        return title.isShown() ? title.getText().toString() : "";
    }

    /** The write runs on the app's executor; waits for its result up to a minute, however slow the machine. */
    private static void awaitRestart(ResetAndRestartActivity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!ResetRestartStep.RESTART_IN_PROGRESS.equals(activity.stateHandler.getCurrentState()) && System.currentTimeMillis() < deadline) {
            ScannedConfiguration.idle(100);
        }
    }

    private ResetAndRestartActivity open(RestartAction action, boolean powered) throws Exception {
        device.setPowered(powered);
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), ResetAndRestartActivity.class.getName())
                .putExtra("deviceConfiguration", ScannedConfiguration.of(device))
                .putExtra("restartAndResetAction", action.name());
        // the tag stays connected from the scan, as it does when the configuration screen's button opens this one
        ResetAndRestartActivity activity = Robolectric.buildActivity(ResetAndRestartActivity.class, intent).setup().get();
        ScannedConfiguration.idle(500);
        return activity;
    }
}
