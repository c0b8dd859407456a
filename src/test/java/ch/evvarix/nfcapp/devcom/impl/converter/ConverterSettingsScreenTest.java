package ch.evvarix.nfcapp.devcom.impl.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import at.cisc.gatewaycommunicationlibrary.ble.impl.BLECentralControllerImpl;
import at.cisc.gatewaycommunicationlibrary.standin.StandInConverter;
import at.cisc.gatewaycommunicationlibrary.standin.StandInConverterRadio;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.ui.activities.ConnectionSettingsActivity;
import ch.evvarix.nfcapp.ui.activities.ConnectionSettingsActivityMembersInjector;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import dagger.android.AndroidInjector;
import dagger.android.HasAndroidInjector;

import de.trox.flowcheck.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The connection settings screen lists the stand-in converter with its battery level, connects to
 * it when chosen, and shows the name the user gives it.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(application = ConverterSettingsScreenTest.TestApplication.class)
public class ConverterSettingsScreenTest {

    /**
     * Injects the screen with the objects the app's component binds, one converter connection for
     * all.
     */
    public static class TestApplication extends Application implements HasAndroidInjector {
        ApplicationPreferences preferences;
        BluetoothConverterConnection connection;

        @Override
        public AndroidInjector<Object> androidInjector() {
            return instance -> {
                ConnectionSettingsActivity activity = (ConnectionSettingsActivity) instance;
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BleRequirementsChecker checker = new BleRequirementsChecker(this, (LocationManager) getSystemService(Context.LOCATION_SERVICE), adapter);
                ConnectionSettingsActivityMembersInjector.injectPreferences(activity, preferences);
                ConnectionSettingsActivityMembersInjector.injectConnectionManager(activity, connection);
                ConnectionSettingsActivityMembersInjector.injectConnectionHelper(activity, checker);
                ConnectionSettingsActivityMembersInjector.injectConnectionListener(activity, new ConverterConnectionManager(preferences, checker, connection));
                ConnectionSettingsActivityMembersInjector.injectHandler(activity, new Handler(Looper.getMainLooper()));
            };
        }
    }

    @Test
    public void converterIsListedChosenAndRenamed() throws Exception {
        TestApplication app = (TestApplication) RuntimeEnvironment.getApplication();
        StandInConverter converter = new StandInConverter("00:11:22:33:44:60", "ZIPBN 0060", 80, StandInConverter.CURRENT_FIRMWARE, StandInConverter.CURRENT_BLE);
        StandInConverterRadio radio = new StandInConverterRadio(app, converter);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        app.preferences = new ApplicationPreferences(app, adapter, new Bus(ThreadEnforcer.ANY));
        app.connection = new BluetoothConverterConnection(null, BLECentralControllerImpl.getInstance(), adapter,
                new ConverterFirmwareUpdater(app.getResources()), new Handler(Looper.getMainLooper()));
        ConnectionSettingsActivity activity = Robolectric.buildActivity(ConnectionSettingsActivity.class).setup().get();

        radio.advertise();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup rows = activity.findViewById(R.id.connection_entries_radio_group);
        assertEquals(1, rows.getChildCount());
        EditText name = rows.getChildAt(0).findViewById(R.id.name_text);
        ImageView battery = rows.getChildAt(0).findViewById(R.id.battery_image_view);
        assertEquals("ZIPBN 0060", name.getText().toString());
        assertEquals(R.drawable.battery_high, shadowOf(battery.getDrawable()).getCreatedFromResId());

        rows.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:11:22:33:44:60", app.preferences.getProtocolHandler().getAddress());
        assertTrue(app.connection.isConnected());

        name.setText("Office");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        for (int i = 0; i < 400 && !"ZIPBN Office".equals(converter.getName()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("ZIPBN Office", converter.getName());
        assertEquals("Office", name.getText().toString());
    }
}
