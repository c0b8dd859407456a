package at.cisc.gatewaycommunicationlibrary.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import at.cisc.gatewaycommunicationlibrary.acl.BLECentralController;
import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.ScanMode;
import at.cisc.gatewaycommunicationlibrary.ble.impl.BLECentralControllerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Finding, connecting and renaming a converter through the gateway library's central and GATT code. */
@RunWith(ManifestAppTestRunner.class)
@Config(application = Application.class)
public class ConverterConnectionTest {

    private BLEPeripheral discovered;
    private BLEPeripheral connected;
    /**
     * Stays -1 until a battery notification arrives.
     */
    private int batteryLevel = -1;

    @Test
    public void converterIsFoundConnectedAndRenamed() throws Exception {
        StandInConverter converter = new StandInConverter("00:11:22:33:44:55", "ZIPBN 0042", 80, StandInConverter.CURRENT_FIRMWARE, StandInConverter.CURRENT_BLE);
        StandInConverterRadio radio = new StandInConverterRadio(ApplicationProvider.getApplicationContext(), converter);
        BLECentralController central = BLECentralControllerImpl.getInstance();
        central.registerConnectionCallback(new BLECentralController.BluetoothLEConnectionCallback() {
            @Override
            public void onDidConnectPeripheral(BLEPeripheral peripheral) {
                connected = peripheral;
            }

            @Override
            public void onDidDisconnectPeripheral() {
            }

            @Override
            public void onTryToReconnectPeripheral() {
            }

            @Override
            public void onDiscoverPeripherals(ArrayList<BLEPeripheral> peripherals, BLEPeripheral bestPeripheral) {
                // An empty discovery list leaves the previously found peripheral in place.
                if (!peripherals.isEmpty()) {
                    discovered = peripherals.get(0);
                }
            }

            @Override
            public void onWillConnectPeripheral(BLEPeripheral peripheral) {
            }
        });
        central.registerCommunicationCallback(new BLECentralController.BluetoothLECommunicationCallback() {
            @Override
            public void onNFCTagTypeChanged(char nfcTagType) {
            }

            @Override
            public void onBatteryLevelChanged(int level) {
                batteryLevel = level;
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        central.attachTo(activity);
        central.beginScanning(ScanMode.SELECTION);
        // advertise reaches only scans that are already running, so scanning starts first.
        radio.advertise();

        assertNotNull(discovered);
        assertEquals("ZIPBN 0042", discovered.getName());
        assertEquals(80, discovered.getMetadata().getBatteryLevel());

        central.stopScanningForDevice();
        central.tryToConnectPeripheral(discovered);
        // The radio posts the connection notice to the main looper, so nothing connects until the
        // looper runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertNotNull(connected);
        assertEquals("1.1.6", connected.getMetadata().getFwVersion());

        converter.setBattery(15, false);
        // The battery change reaches the communication callback only once the pending main-looper
        // work is run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, batteryLevel);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        // writeGatewayName is a blocking library call whose answers arrive only while the main
        // looper runs. The test thread therefore keeps idling the looper until the worker is done,
        // and unlike the radio's await this loop has no deadline.
        Future<?> rename = executor.submit(() -> {
            connected.writeGatewayName("Office");
            return null;
        });
        while (!rename.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // get rethrows any exception from the worker, so a failed rename fails the test.
        rename.get();
        executor.shutdown();

        // The stored name keeps the original "ZIPBN " prefix in front of the new name.
        assertEquals("ZIPBN Office", converter.getName());
    }
}
