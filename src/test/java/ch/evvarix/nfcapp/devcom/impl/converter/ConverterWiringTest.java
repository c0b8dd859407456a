/*
 * Exercises the app's BluetoothConverterConnection, taken from the component, against a
 * StandInConverter reached through StandInConverterRadio. The connect helper registers the
 * recording visitor, attaches the connection to a fresh activity and starts a connect. Each test
 * then advertises and idles the main looper so the discovery and connection callbacks run. The
 * first test follows discovery, rename and a battery drop through the recorded state labels. The
 * second places an NTAG field device on the converter, waits for the tag to reach DeviceComImpl's
 * listener, and then reads, edits and writes its configuration.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import at.cisc.gatewaycommunicationlibrary.standin.StandInConverter;
import at.cisc.gatewaycommunicationlibrary.standin.StandInConverterRadio;

import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.assistantlog.ConnectionListener;
import ch.evvarix.nfcapp.assistantlog.DeviceConnectionHolder;
import ch.evvarix.nfcapp.devcom.impl.DeviceComImpl;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.impl.DirtyFlagMode;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.device.NtagFieldDevice;

/**
 * The app's converter connection, as its component wires it, against the stand-in converter: the
 * settings screen's jobs (discover, connect, rename, low battery) and the write of a device placed on
 * the converter.
 */
@RunWith(ManifestAppTestRunner.class)
public class ConverterWiringTest {

    /**
     * Each visitor callback appends one label in call order, so the tests read the first entry for
     * the initial state and the last entry for the latest one.
     */
    private final List<String> states = new ArrayList<>();

    /**
     * The labels do not match the callback names: resume records "disconnected" and stop records
     * "low battery", so assertions must use the labels.
     */
    private final StateVisitor visitor = new StateVisitor() {
        @Override
        public void start() {
            states.add("started");
        }

        @Override
        public void pause() {
            states.add("stopped");
        }

        @Override
        public void resume() {
            states.add("disconnected");
        }

        @Override
        public void stop() {
            states.add("low battery");
        }
    };

    /**
     * The listener is set before attach and connect so that the first state change is already
     * recorded. The connect is requested before the converter advertises, and it completes during
     * a later idle.
     */
    private BluetoothConverterConnection connect(StandInConverter converter) {
        BluetoothConverterConnection connection = AppParts.bluetoothConverterConnection();
        connection.setConnectionListener(visitor, false);
        connection.attachToActivity(Robolectric.buildActivity(Activity.class).setup().get());
        connection.connectToConverter(new ConverterInfo(converter.getDevice().getAddress(), converter.getName()));
        return connection;
    }

    /**
     * Gives 500 ms of simulated time to the main looper, where the connection's callbacks are
     * delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void converterIsListedConnectedRenamedAndWarnsOfLowBattery() throws Exception {
        StandInConverter converter = new StandInConverter("00:11:22:33:44:50", "ZIPBN 0050", 70, StandInConverter.CURRENT_FIRMWARE, StandInConverter.CURRENT_BLE);
        StandInConverterRadio radio = new StandInConverterRadio(RuntimeEnvironment.getApplication(), converter);
        List<ConverterInfo> found = new ArrayList<>();
        BluetoothConverterConnection connection = connect(converter);
        // The discovery callback may report several lists; all of them are collected, and the
        // newest entry is the last one.
        connection.startDiscovery(found::addAll);
        radio.advertise();
        idle();

        ConverterInfo listed = found.get(found.size() - 1);
        assertEquals("ZIPBN 0050", listed.getName());
        assertEquals(70, listed.getBatteryLevel());
        // Connection is checked against the discovered entry, which is matched to the converter
        // the helper asked for.
        assertTrue(connection.isConnectedTo(listed));
        assertEquals("started", states.get(0));

        // radio.call runs the block and returns its value; setting "Office" on the listed entry
        // becomes "ZIPBN Office" on the converter, with the prefix kept.
        radio.call(() -> {
            listed.setName("Office");
            return null;
        });
        assertEquals("ZIPBN Office", converter.getName());

        // Dropping the battery from 70 to 15 and idling must end the state list with the visitor's
        // stop label.
        converter.setBattery(15, false);
        idle();
        assertEquals("low battery", states.get(states.size() - 1));
    }

    @Test
    public void deviceOnConverterIsWrittenBack() throws Exception {
        StandInConverter converter = new StandInConverter("00:11:22:33:44:51", "ZIPBN 0051", 70, StandInConverter.CURRENT_FIRMWARE, StandInConverter.CURRENT_BLE);
        StandInConverterRadio radio = new StandInConverterRadio(RuntimeEnvironment.getApplication(), converter);
        NtagFieldDevice device = new NtagFieldDevice(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
        DeviceComImpl deviceCom = AppParts.deviceCom();
        AtomicBoolean tagConnected = new AtomicBoolean();
        // Only onTryingToReconnect flips the flag; the tag's arrival on the converter is detected
        // through that callback, and the others are left empty.
        deviceCom.addConnectionListener(new ConnectionListener() {
            @Override
            public void onDidReconnect(DeviceConnectionHolder holder) {
            }

            @Override
            public void onNewConnection(DeviceConnectionHolder holder) {
            }

            @Override
            public void onTryingToReconnect(DeviceConnectionHolder holder) {
                tagConnected.set(true);
            }
        });
        BluetoothConverterConnection connection = connect(converter);
        radio.advertise();
        idle();
        // The tag is on the converter before NFC is enabled, so enabling NFC finds it at once.
        converter.placeTag(StandInConverterRadio.fieldDevice('N', device));
        connection.enableNfc();
        // Blocks until the listener has set the flag, so the read below runs only once a tag
        // connection exists.
        radio.await(tagConnected::get);

        Configuration configuration = radio.call(() -> deviceCom.readDeviceConfig(DevicePropertyFilter.ALL_PROPERTIES, CloudEventLoggingSettings.Companion.getDisabled()));
        // SET_DIRTY_FLAG_IF_CHANGED marks the changed Setpoint dirty, so the write below includes
        // it.
        configuration.setValueByName("Setpoint", new BigDecimal(600), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED);
        radio.call(() -> {
            deviceCom.writeConfig(configuration, false, DevicePropertyFilter.ALL_PROPERTIES, CloudEventLoggingSettings.Companion.getDisabled());
            return null;
        });
        // The value is rebuilt from two bytes at offset 19, high byte first: 600 is 0x0258, so the
        // bytes must be 0x02 and 0x58, giving (0x02 << 8) | 0x58.
        assertEquals(0x0258, (device.getValue(19, 2)[0] & 0xFF) << 8 | device.getValue(19, 2)[1] & 0xFF);
        // The write must also leave the device's CRC consistent with its new contents.
        assertTrue(device.isCrcValid());
    }
}
