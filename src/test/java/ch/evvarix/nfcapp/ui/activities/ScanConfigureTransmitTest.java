/*
 * Each test builds activities with Robolectric from the intents the previous screen started and
 * reads what they show by walking the view tree. Background work runs beside the main looper, so
 * the static helpers poll: they sleep in real time and advance the looper until a state ends or
 * another screen is started, giving up after 60 s. The helpers are public or package-visible so
 * CalibrationActivityTest reuses scan, texts and viewWithText. Implicit intents are resolved
 * through the manifest before an activity is built from them.
 */
package ch.evvarix.nfcapp.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.devcom.impl.LockState;
import ch.evvarix.nfcapp.model.config.BundleData;
import ch.evvarix.nfcapp.model.config.Configuration;
import de.trox.flowcheck.R;
import standin.device.MidFieldDevice;
import standin.device.NfcTagDevice;
import standin.device.NtagFieldDevice;
import standin.device.PanasonicFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;
import standin.nfc.StandInTags;

/**
 * The main flow through the screens as the app starts them: the scan screen reads the stand-in
 * device from its tag intent (NDEF dispatch, then ACTION_SCAN) and opens the configuration screen with the device's values; a value
 * changed there is written by the transmit screen on the next tag contact; the error states the
 * scan and transmit screens show for an unpowered, locked or unknown device. The configuration
 * screen of the shipped profile: its buttons, the trend of a value row, expert mode; the debug
 * menu's simulated devices; the Panasonic stand-in read with the VAV profile.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class ScanConfigureTransmitTest {

    // A new instance per test keeps changes such as setPowered or corruptCrc within one test.
    private final NtagFieldDevice device = new NtagFieldDevice(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66});

    // Public as JUnit requires of a @Rule field; the folder is created before each test and
    // deleted after it.
    @Rule
    public TemporaryFolder granted = new TemporaryFolder();

    @Test
    public void scanReadsTheDeviceAndShowsItsParameters() throws InterruptedException {
        Intent configurationIntent = scan(device);

        ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class, configurationIntent).setup().get();

        List<String> texts = texts(configuration.getWindow().getDecorView());
        // containsAll needs each text somewhere on screen, in any order or row.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Airflow setpoint", "420", "Nominal airflow", "900")));
    }

    @Test
    public void changedParameterIsTransmittedToTheDeviceOnTheNextContact() throws InterruptedException {
        ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class, scan(device)).setup().get();
        // The editor is looked up inside the labelled row's box rather than across the whole
        // screen.
        EditText setpoint = parameterBox(configuration, "Airflow setpoint").findViewById(R.id.editorView);
        setpoint.requestFocus();
        setpoint.setText("600");
        // IME_ACTION_DONE commits the typed value, and idling the main looper lets it be applied
        // before Write is clicked.
        setpoint.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        viewWithText(configuration.findViewById(R.id.write_button_layout), configuration.getString(R.string.write)).performClick();

        // resolve sets the component when the intent is implicit, so its class name can be
        // compared.
        Intent transmitIntent = resolve(shadowOf(configuration).getNextStartedActivity());
        assertEquals(AssistantTransmitActivity.class.getName(), transmitIntent.getComponent().getClassName());
        ActivityController<AssistantTransmitActivity> transmit = Robolectric.buildActivity(AssistantTransmitActivity.class, transmitIntent).setup();
        // newIntent hands the tag to the transmit screen as the next contact would.
        transmit.newIntent(StandInTags.intentOf(device));
        Intent back = awaitNextScreen(transmit.get());

        // 0x0258 is 600, the edited setpoint, at address 19; the write has to leave a valid CRC
        // behind.
        assertArrayEquals(new byte[]{0x02, 0x58}, device.getValue(19, 2));
        assertTrue(device.isCrcValid());
        assertEquals(ConfigurationActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void unpoweredDeviceWithBrokenCrcAsksToPowerItOn() throws InterruptedException {
        device.setPowered(false);
        device.corruptCrc();

        ScanActivity scan = scanUntilDone(device);

        // With no power and a broken CRC the read has to end in ERROR_POWER_ON with its message on
        // screen.
        assertEquals(OperationState.ERROR_POWER_ON, scan.getStateManager().getCurrentState());
        assertTrue(texts(scan.getWindow().getDecorView()).contains(scan.getString(R.string.scan_error_message_power_on)));
    }

    @Test
    public void lockedDeviceShowsTheValuesOfItsEeprom() throws InterruptedException {
        // With the tunnel locked the scan still reaches the configuration screen, marked LOCKED in
        // its bundled metadata.
        device.getMp().setTunnelLocked(true);

        ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class, scan(device)).setup().get();

        assertEquals(LockState.LOCKED, ((Configuration) BundleData.fromBundle(configuration.getIntent().getBundleExtra("data"), configuration)).getMetaData().getPowerState());
        assertTrue(texts(configuration.getWindow().getDecorView()).containsAll(Arrays.asList("420", "18030-10010-000-001")));
    }

    @Test
    public void externalProfileWithoutItsUiProfileIsShownWithTheDefaultOne() throws Exception {
        // Makes the temporary folder the granted profile folder; the asserted delete proves the UI
        // profile file was placed there, then removes it.
        ScannedMidDevice.grantProfileFolder(granted.getRoot());
        assertTrue(new File(granted.getRoot(), "PROFILE_DDV_06_290040.yaml").delete());

        ConfigurationActivity configuration = ScannedMidDevice.scan(new MidFieldDevice(new byte[]{0x04, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56}));

        List<String> texts = texts(configuration.getWindow().getDecorView());
        // Without its UI profile, the screen labels the property by its raw name.
        assertTrue(texts.toString(), texts.contains("MidMeterAddress"));
    }

    @Test
    public void tagOfAnUnknownDeviceIsRefused() throws InterruptedException {
        // The id differs from the supported device's only in its first byte, and the read has to
        // end in ERROR_UNSUPPORTED_TAG.
        ScanActivity scan = scanUntilDone(new NtagFieldDevice(new byte[]{0x05, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}));

        assertEquals(OperationState.ERROR_UNSUPPORTED_TAG, scan.getStateManager().getCurrentState());
    }

    @Test
    public void transmitToADeviceSwitchedOffMeanwhileIsRefused() throws InterruptedException {
        // The data bundle comes from a scan while powered, so switching off afterwards makes the
        // device differ from what was read.
        Intent transmitIntent = resolve(TransmitActivity.newTransmitIntent().putExtra("data", scan(device).getBundleExtra("data")));
        device.setPowered(false);

        ActivityController<AssistantTransmitActivity> transmit = Robolectric.buildActivity(AssistantTransmitActivity.class, transmitIntent).setup();
        transmit.newIntent(StandInTags.intentOf(device));
        // Waits until the transmit operation has left WRITING before the error is checked.
        awaitEndOf(transmit.get(), OperationState.WRITING);

        assertEquals(OperationState.ERROR_WRONG_POWER_STATE, transmit.get().getStateManager().getCurrentState());
        assertTrue(texts(transmit.get().getWindow().getDecorView()).contains(transmit.get().getString(R.string.transmit_error_wrongPowerState_message)));
    }

    @Test
    public void panasonicDeviceIsReadWithItsFirmware() throws InterruptedException {
        // Built with a four-byte id and the arguments 1 and 1; its screen has to show the firmware
        // row with the expected text.
        Intent configurationIntent = scan(new PanasonicFieldDevice(new byte[]{0x12, 0x34, 0x56, 0x78}, 1, 1));

        ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class, configurationIntent).setup().get();

        List<String> texts = texts(configuration.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Minimum airflow", "18030-10010-000-001", "Firmware", "1 V02.03-0042")));
    }

    @Test
    public void buttonsShowOnceAvailableAndStartTheirScreens() throws InterruptedException {
        ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class, scan(device)).setup().get();
        View screen = configuration.getWindow().getDecorView();
        // Each pair holds a button label and the expected simple class name of the started
        // activity, followed by the extra that selects its action.
        String[][] buttons = {{"Calibrate airflow", "CalibrationActivity null"}, {"Set the airflow", "ConfigurableWorkflowActivity SetpointWorkflow"},
                {"Reset configuration", "ResetAndRestartActivity RESET"}, {"Restart device", "ResetAndRestartActivity RESTART"},
                {"Digital ownership", "DigitalOwnershipWorkflowActivity null"}, {"Commissioning report", "ShowReportsActivity COMMISSIONING_REPORT"},
                {"Calibration certificate", "ShowReportsActivity CALIBRATION_REPORT"}};
        // Buttons appear once their availability is known, so the test waits for the last one
        // before clicking any.
        await(() -> texts(screen).contains("Calibration certificate"));

        for (String[] button : buttons) {
            assertTrue(button[0], texts(screen).contains(button[0]));
            viewWithText(screen, button[0]).performClick();
            Intent next = shadowOf(configuration).getNextStartedActivity();
            // Reads workflowName if present, else report_type, else restartAndResetAction; a
            // missing extra gives null, which concatenates as "null", as expected for the
            // calibration and ownership buttons.
            String action = next.getStringExtra(next.hasExtra("workflowName") ? "workflowName" : next.hasExtra("report_type") ? "report_type" : "restartAndResetAction");
            // The greedy .*\. strips everything up to the last dot, leaving the simple class name.
            assertEquals(button[1], next.getComponent().getClassName().replaceAll(".*\\.", "") + " " + action);
        }
    }

    @Test
    public void tappingTheSupplyAirTemperatureRowOpensItsTrend() throws InterruptedException {
        ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class, scan(device)).setup().get();
        // the actions' availability is known once the buttons show
        await(() -> texts(configuration.getWindow().getDecorView()).contains("Calibrate airflow"));

        // A click on the row's parameter box, not just its label, opens the trend.
        parameterBox(configuration, "Supply air temperature").performClick();

        Intent trend = shadowOf(configuration).getNextStartedActivity();
        assertEquals("ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity", trend.getComponent().getClassName());
        assertEquals("SupplyAirTemperature", trend.getStringExtra("displayParameterName"));
    }

    @Test
    public void expertModeShowsTheExpertParameterOnlyWhenOn() throws InterruptedException {
        ActivityController<ConfigurationActivity> configuration = Robolectric.buildActivity(ConfigurationActivity.class, scan(device)).setup();
        assertFalse(texts(configuration.get().getWindow().getDecorView()).contains("Firmware"));

        // switched on in the settings, then back to the configuration screen
        AppParts.applicationPreferences().setExpertModeEnabled(true);
        // Pausing and resuming the same activity is enough for Firmware to appear afterwards.
        configuration.pause().resume();

        assertTrue(texts(configuration.get().getWindow().getDecorView()).contains("Firmware"));
    }

    @Test
    public void eachSimulateItemOfTheDebugMenuOpensItsDevice() {
        // Debug is enabled before the scan screen is built and its menu prepared.
        AppParts.applicationPreferences().setDebugEnabled(true);
        ScanActivity scan = Robolectric.buildActivity(AssistantScanActivity.class).setup().get();
        // The options menu is a RoboMenu filled by calling the activity's create and prepare
        // callbacks directly.
        Menu menu = new RoboMenu(scan);
        scan.onCreateOptionsMenu(menu);
        scan.onPrepareOptionsMenu(menu);

        int simulated = 0;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().startsWith("Simulate ")) {
                ((org.robolectric.fakes.RoboMenuItem) item).click();
                Intent next = shadowOf(scan).getNextStartedActivity();
                assertNotNull(item.getTitle().toString(), next);
                ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class, next).setup().get();
                assertTrue(item.getTitle().toString(), texts(configuration.getWindow().getDecorView()).contains("Airflow setpoint"));
                simulated++;
            }
        }
        // powered and unpowered for each of the eight profiles, the VAV also forced and read-only
        assertEquals(18, simulated);
        // Any toast shown during the clicks fails the test.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Same polling as in CalibrationActivityTest: 100 ms of looper time and a 20 ms sleep per
        // round, with a final assertion that fails on timeout.
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Presents the device's tag to the scan screen and runs it until the read has ended. */
    public static ScanActivity scanUntilDone(NtagFieldDevice device) throws InterruptedException {
        // Returns the scan screen once READING has ended, whatever state followed, so callers
        // check for errors themselves.
        ScanActivity scan = Robolectric.buildActivity(AssistantScanActivity.class, scanIntent(device)).setup().get();
        awaitEndOf(scan, OperationState.READING);
        return scan;
    }

    /** Presents the device's tag to the scan screen and waits for the configuration screen it opens. */
    static Intent scan(NfcTagDevice device) throws InterruptedException {
        // Fails unless the screen started after the read is the configuration screen.
        Intent next = awaitNextScreen(Robolectric.buildActivity(AssistantScanActivity.class, scanIntent(device)).setup().get());
        assertEquals(ConfigurationActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The tag intent goes through the NDEF dispatch screen, which hands the tag to the scan screen. */
    static Intent scanIntent(NfcTagDevice device) {
        // The intent returned is the one the dispatch screen started, with its component set by
        // resolve.
        Activity dispatch = Robolectric.buildActivity(NdefDiscoveredActivity.class, StandInTags.intentOf(device)).setup().get();
        Intent intent = resolve(shadowOf(dispatch).getNextStartedActivity());
        assertEquals(AssistantScanActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void awaitEndOf(NfcBaseActivity activity, OperationState state) throws InterruptedException {
        // Runs at least five rounds, so a state not yet entered is not taken as ended, then
        // continues while the state equals the given one, up to 60 s; it asserts nothing, so
        // callers check the final state.
        for (long i = 0, end = System.currentTimeMillis() + 60_000; (i < 5 || activity.getStateManager().getCurrentState() == state) && System.currentTimeMillis() < end; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper while the screen's background work goes on, until it starts another screen. */
    static Intent awaitNextScreen(Activity activity) throws InterruptedException {
        Intent next = null;
        for (long end = System.currentTimeMillis() + 60_000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity removes the intent it returns, so it is read once per round
            // and kept once found.
            next = shadowOf(activity).getNextStartedActivity();
        }
        // A null after 60 s means no screen was started, and the assertion fails the test.
        assertNotNull(next);
        return resolve(next);
    }

    /** An implicit intent (ACTION_SCAN, ACTION_TRANSMIT) goes to the activity the manifest names for it. */
    static Intent resolve(Intent intent) {
        if (intent.getComponent() == null) {
            // Asks the package manager, which Robolectric fills from the app's manifest, and names
            // the resolved activity as the target class.
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        }
        return intent;
    }

    static View parameterBox(Activity activity, String label) {
        View view = viewWithText(activity.getWindow().getDecorView(), label);
        // Walks up the parents from the label to the row's box, so the label has to sit inside a
        // parameter_box.
        while (view.getId() != R.id.parameter_box) {
            view = (View) view.getParent();
        }
        return view;
    }

    static View viewWithText(View view, String text) {
        // Searches depth-first in child order, so the first matching TextView wins; null means
        // none was found.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so texts inside gone or invisible
        // containers are left out.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
