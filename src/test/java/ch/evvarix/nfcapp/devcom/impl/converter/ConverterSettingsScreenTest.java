/*
 * Drives the connection settings screen under Robolectric. A StandInConverterRadio advertises one
 * converter, and the main looper is idled so the scan result reaches the screen's list. The test
 * then clicks that single row to connect and renames the converter through the row's name field.
 * Preferences and the connection come from AppParts, so they are the same component instances the
 * activity is injected with.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import at.cisc.gatewaycommunicationlibrary.standin.StandInConverter;
import at.cisc.gatewaycommunicationlibrary.standin.StandInConverterRadio;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.ui.activities.ConnectionSettingsActivity;

import de.trox.flowcheck.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The connection settings screen lists the stand-in converter with its battery level, connects to
 * it when chosen, and shows the name the user gives it; the screen is injected through the
 * started app's wiring.
 */
@RunWith(ManifestAppTestRunner.class)
@ManifestAppTestRunner.BleDevice
public class ConverterSettingsScreenTest {

    @Test
    public void converterIsListedChosenAndRenamed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The battery level of 80 given here is what the row is expected to draw as battery_high
        // further down.
        StandInConverter converter = new StandInConverter("00:11:22:33:44:60", "ZIPBN 0060", 80, StandInConverter.CURRENT_FIRMWARE, StandInConverter.CURRENT_BLE);
        StandInConverterRadio radio = new StandInConverterRadio(app, converter);
        ApplicationPreferences preferences = AppParts.applicationPreferences();
        BluetoothConverterConnection connection = AppParts.bluetoothConverterConnection();
        ConnectionSettingsActivity activity = Robolectric.buildActivity(ConnectionSettingsActivity.class).setup().get();

        radio.advertise();
        // Idling a simulated second lets the queued scan callbacks run on the main looper; without
        // it the list would still be empty when it is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup rows = activity.findViewById(R.id.connection_entries_radio_group);
        // Only one converter advertises, so exactly one row is expected.
        assertEquals(1, rows.getChildCount());
        EditText name = rows.getChildAt(0).findViewById(R.id.name_text);
        ImageView battery = rows.getChildAt(0).findViewById(R.id.battery_image_view);
        assertEquals("ZIPBN 0060", name.getText().toString());
        assertEquals(R.drawable.battery_high, shadowOf(battery.getDrawable()).getCreatedFromResId());

        rows.getChildAt(0).performClick();
        // A second idle lets the connect started by the click finish before the stored address and
        // the connection state are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The chosen converter's address ends up in the preferences' protocol handler.
        assertEquals("00:11:22:33:44:60", preferences.getProtocolHandler().getAddress());
        assertTrue(connection.isConnected());

        name.setText("Office");
        // IME_ACTION_DONE submits the edit. The typed "Office" is stored on the converter with its
        // "ZIPBN " prefix kept, while the field keeps showing only the typed part.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The rename completes off the main looper, so this polls. Each round idles 50 ms of
        // looper time and sleeps 5 ms of real time, and the loop stops as soon as the name matches
        // or after 60 s of real time; on timeout the assertion below fails.
        for (long end = System.currentTimeMillis() + 60_000; !"ZIPBN Office".equals(converter.getName()) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // A last 500 ms idle lets the screen handle the rename's result before the field text is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("ZIPBN Office", converter.getName());
        assertEquals("Office", name.getText().toString());
    }
}
