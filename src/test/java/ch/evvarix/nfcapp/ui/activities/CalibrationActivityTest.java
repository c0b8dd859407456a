/*
 * Drives calibration end to end: a scan opens the configuration screen, a tap on its calibration
 * button starts CalibrationActivity, and each test then polls the main looper until the activity
 * reaches a given state. The device object holds the values the activity reads and writes, so the
 * tests check its addresses directly. One test checks the sample averager alone, and two show a
 * low airflow or an unpowered device stopping calibration.
 */
package ch.evvarix.nfcapp.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.model.config.BundleData;
import ch.evvarix.nfcapp.model.config.Configuration;
import de.trox.flowcheck.R;
import standin.device.NtagFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;

/**
 * Calibration of the stand-in device through the shipped profile's calibration button: forced
 * control (profile address 40) is set while preparing, the measured airflow (41, 905 m³/h) is
 * sampled, and its average is written to the calibrated airflow (43, scaled 0.1) with forced
 * control set back.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class CalibrationActivityTest {
    // JUnit makes a new instance per test, so each test gets a fresh device and changes made
    // before open() stay within that test.
    private final NtagFieldDevice device = new NtagFieldDevice(new byte[]{0x04, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66});

    @Test
    public void calibrationWritesTheAveragedSampleAndSetsForcedControlBack() throws Exception {
        CalibrationActivity activity = open();
        // Preparation counts as done only once that state shows and address 40, forced control,
        // holds 1.
        await(() -> CalibrationState.PREPARING_FOR_CALIBRATION == activity.getCurrentStatus() && device.getValue(40, 1)[0] == 1);

        // "Start", then "Write" once the samples are taken
        activity.showStatus(CalibrationState.RUNNING_CALIBRATION);
        await(() -> CalibrationState.REVIEWING_CALIBRATION_RESULTS == activity.getCurrentStatus());
        // the review shows the averaged value that "Write" then puts on the device
        List<String> review = ScanConfigureTransmitTest.texts(activity.getWindow().getDecorView());
        assertTrue(review.toString(), review.containsAll(Arrays.asList("Calibrated airflow", "905.0")));
        ScanConfigureTransmitTest.viewWithText(activity.getWindow().getDecorView(), activity.getString(R.string.calibration_write_button_text)).performClick();
        await(activity::isFinishing);

        // 0x235A is 9050, the 905.0 average divided by the 0.1 scale; address 40 back at 0 means
        // forced control was reset.
        assertArrayEquals(new byte[]{0x23, 0x5A}, device.getValue(43, 2));
        assertEquals(0, device.getValue(40, 1)[0]);
        // the configuration screen gets the calibrated value back
        Configuration updated = BundleData.fromBundle(shadowOf(activity).getResultIntent().getBundleExtra("updatedConfig"), activity);
        // The result bundle under "updatedConfig" carries the raw 9050, not the scaled 905.0.
        assertEquals(9050, ((BigDecimal) updated.getValueByName("AirflowCorrection")).intValue());
    }

    @Test
    public void samplesWhoseAverageDoesNotEndAreAveragedToTheirScale() {
        // 1200 + 1300 + 1251 = 3751 and 3751 / 3 = 1250.333…, which does not terminate, so the
        // result is rounded to the samples' scale of zero, giving 1250.
        CalibrationPresenter.SampleAverager averager = new CalibrationPresenter.SampleAverager(3);
        for (int sample : new int[]{1200, 1300, 1251}) {
            averager.addSample(new BigDecimal(sample));
        }

        assertEquals(new BigDecimal(1250), averager.average());
    }

    @Test
    public void airflowBelowTheLowerLimitKeepsStartDisabled() throws Exception {
        // 0x0032 is 50, set before open() so the calibration screen reads it in place of the 905
        // otherwise measured.
        device.setValue(41, new byte[]{0x00, 0x32});
        CalibrationActivity activity = open();
        TextView overlay = activity.findViewById(R.id.overlay_message_text_view);
        await(() -> overlay.getVisibility() == View.VISIBLE);

        assertEquals(activity.getString(R.string.actual_dp_too_low), overlay.getText().toString());
        assertFalse(activity.findViewById(R.id.button_forward).isEnabled());
    }

    @Test
    public void unpoweredDeviceCannotBeCalibrated() throws Exception {
        device.setPowered(false);
        CalibrationActivity activity = open();

        // Checked right after setup without waiting, so the error state is already set when setup
        // returns.
        assertEquals(CalibrationState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED, activity.getCurrentStatus());
    }

    /** Scans the device and taps "Calibrate airflow" on its configuration screen. */
    private CalibrationActivity open() throws Exception {
        ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class, ScanConfigureTransmitTest.scan(device)).setup().get();
        ScanConfigureTransmitTest.viewWithText(configuration.getWindow().getDecorView(), "Calibrate airflow").performClick();
        // The click only records the started intent; the calibration screen is built from it by
        // hand.
        Intent intent = shadowOf(configuration).getNextStartedActivity();
        return Robolectric.buildActivity(CalibrationActivity.class, intent).setup().get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the main looper by 100 ms and sleeps 20 ms so background threads can
        // progress; the loop stops at the condition or after 60 s of wall time.
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // This final check turns a timeout into a test failure.
        assertTrue(condition.getAsBoolean());
    }
}
