package ch.evvarix.nfcapp.ui.activities.configurableworkflow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.model.config.impl.DirtyFlagMode;
import ch.evvarix.nfcapp.ui.activities.ScannedConfiguration;
import standin.device.NtagFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;

/**
 * The profile's workflow SetpointWorkflow through the app: its configuration step shows the
 * setpoint, Continue moves to the write step, which writes the edited setpoint to the device and
 * ends the workflow with the updated configuration; without edits the write step is skipped.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class ConfigurableWorkflowActivityTest {
    private final NtagFieldDevice device = new NtagFieldDevice(new byte[]{0x04, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46});

    @Test
    public void stepsThroughConfigurationAndWrite() throws Exception {
        ConfigurableWorkflowActivity activity = open();
        assertEquals(activity.states.get(0), activity.getCurrentStatus());

        // the user edits the setpoint and presses Continue
        activity.getEditedConfiguration().setValueByName("Setpoint", new BigDecimal(600), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED);
        activity.getController().goToNextState(activity.states.get(0));
        for (long end = System.currentTimeMillis() + 60_000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            ScannedConfiguration.idle(250);
        }

        assertArrayEquals(new byte[]{0x02, 0x58}, device.getValue(19, 2));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void withoutEditsTheWriteStepIsSkipped() throws Exception {
        ConfigurableWorkflowActivity activity = open();
        activity.getController().goToNextState(activity.states.get(0));
        ScannedConfiguration.idle(300);

        assertTrue(activity.isFinishing());
        assertArrayEquals(new byte[]{0x01, (byte) 0xA4}, device.getValue(19, 2));
    }

    private ConfigurableWorkflowActivity open() throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), ConfigurableWorkflowActivity.class.getName())
                .putExtra("workflowName", "SetpointWorkflow")
                .putExtra("deviceConfiguration", ScannedConfiguration.of(device));
        ConfigurableWorkflowActivity activity = Robolectric.buildActivity(ConfigurableWorkflowActivity.class, intent).setup().get();
        ScannedConfiguration.idle(300);
        return activity;
    }
}
