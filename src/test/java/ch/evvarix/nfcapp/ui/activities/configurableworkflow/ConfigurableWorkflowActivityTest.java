package ch.evvarix.nfcapp.ui.activities.configurableworkflow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

import java.math.BigDecimal;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.model.config.BundleData;
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity;
import ch.evvarix.nfcapp.ui.activities.ScannedConfiguration;
import de.trox.flowcheck.R;
import standin.device.NtagFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;

/**
 * The profile's workflow SetpointWorkflow through the app, started from the configuration screen:
 * its configuration step shows the setpoint, Continue moves to the write step, which writes the
 * edited setpoint to the device and ends the workflow with the updated configuration, which the
 * configuration screen then shows as the device's values; without edits the write step is skipped.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class ConfigurableWorkflowActivityTest {
    private final NtagFieldDevice device = new NtagFieldDevice(new byte[]{0x04, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46});
    private ConfigurationActivity configuration;
    private Intent started;

    @Test
    public void stepsThroughConfigurationAndWrite() throws Exception {
        ConfigurableWorkflowActivity activity = open();
        assertEquals(activity.states.get(0), activity.getCurrentStatus());

        // the user enters the setpoint and presses Continue
        activity.getModel().setParameterValue(activity.getModel().getUiProfile().getParameter("Setpoint"), new BigDecimal(600));
        activity.getController().goToNextState(activity.states.get(0));
        for (long end = System.currentTimeMillis() + 60_000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            ScannedConfiguration.idle(250);
        }

        assertArrayEquals(new byte[]{0x02, 0x58}, device.getValue(19, 2));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());

        // back on the configuration screen the written setpoint is the device's value, nothing pending
        shadowOf(configuration).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        ScannedConfiguration.idle(100);
        String shown = ShadowView.innerText(configuration.getWindow().getDecorView());
        assertTrue(shown, shown.contains("600"));
        assertFalse(shown, shown.contains(configuration.getString(R.string.status_text_write_required)));
    }

    @Test
    public void withoutEditsTheWriteStepIsSkipped() throws Exception {
        ConfigurableWorkflowActivity activity = open();
        activity.getController().goToNextState(activity.states.get(0));
        ScannedConfiguration.idle(300);

        assertTrue(activity.isFinishing());
        assertArrayEquals(new byte[]{0x01, (byte) 0xA4}, device.getValue(19, 2));
    }

    /** Scans the device and starts the workflow from its configuration screen, as the workflow's button does. */
    private ConfigurableWorkflowActivity open() throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), ConfigurationActivity.class.getName())
                .putExtra("data", ScannedConfiguration.of(device));
        configuration = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        ConfigurableWorkflowNavigator.startWorkflowForResult(configuration, BundleData.fromBundle(intent.getBundleExtra("data"), configuration), "SetpointWorkflow");
        started = shadowOf(configuration).getNextStartedActivity();
        ConfigurableWorkflowActivity activity = Robolectric.buildActivity(ConfigurableWorkflowActivity.class, started).setup().get();
        ScannedConfiguration.idle(300);
        return activity;
    }
}
