package at.cisc.gatewaycommunicationlibrary.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import at.cisc.gatewaycommunicationlibrary.acl.BLECentralController;
import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.ScanMode;
import at.cisc.gatewaycommunicationlibrary.ble.impl.BLECentralControllerImpl;
import at.cisc.gatewaycommunicationlibrary.ble.ota.OtaController;
import standin.device.NfcTagDevice;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Robolectric glue for the stand-in converter: Bluetooth and location on, its advertisement
 * delivered to the running scans, its GATT connections linked to it.
 */
public final class StandInConverterRadio {
    private final StandInConverter converter;

    public StandInConverterRadio(Application application, StandInConverter converter) throws ReflectiveOperationException {
        this.converter = converter;
        resetLibrary();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(application.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        shadowOf(converter.getDevice()).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            StandInConverter.Link link = converter.link(gatt, shadowGatt.getGattCallback());
            shadowGatt.setGattCallback(link);
            for (BluetoothGattService service : link.getServices()) {
                shadowGatt.addDiscoverableService(service);
            }
            new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(converter.getDevice().getAddress()));
        });
    }

    /**
     * The library's singletons outlive a test in Robolectric's class loader; a new test starts
     * without a central and without an update in progress (ManifestAppTestRunner drops the
     * callbacks of earlier tests before the app registers its own).
     */
    private static void resetLibrary() throws ReflectiveOperationException {
        Field controller = BLECentralControllerImpl.class.getDeclaredField("controller");
        controller.setAccessible(true);
        controller.set(BLECentralControllerImpl.getInstance(), null);
        OtaController ota = OtaController.getInstance();
        ota.rebootMode = null;
        ota.updateType = null;
        ota.target = null;
        ota.dfuModeActive = false;
    }

    /**
     * One advertisement to every running scan.
     */
    public void advertise() {
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, converter.scanResult());
        }
    }

    /**
     * Attaches the library's central, finds the converter and connects it; returns the connected
     * peripheral.
     */
    public BLEPeripheral connect() throws Exception {
        final BLEPeripheral[] found = new BLEPeripheral[2];
        BLECentralController central = BLECentralControllerImpl.getInstance();
        central.registerConnectionCallback(new BLECentralController.BluetoothLEConnectionCallback() {
            @Override
            public void onDidConnectPeripheral(BLEPeripheral peripheral) {
                found[1] = peripheral;
            }

            @Override
            public void onDidDisconnectPeripheral() {
            }

            @Override
            public void onTryToReconnectPeripheral() {
            }

            @Override
            public void onDiscoverPeripherals(ArrayList<BLEPeripheral> peripherals, BLEPeripheral bestPeripheral) {
                if (!peripherals.isEmpty()) {
                    found[0] = peripherals.get(0);
                }
            }

            @Override
            public void onWillConnectPeripheral(BLEPeripheral peripheral) {
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        central.attachTo(activity);
        central.beginScanning(ScanMode.SELECTION);
        advertise();
        central.stopScanningForDevice();
        central.tryToConnectPeripheral(found[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return found[1];
    }

    /**
     * Runs a blocking library call off the main thread while the main looper delivers the radio's
     * answers.
     */
    public <T> T call(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> result = executor.submit(call);
            await(result::isDone);
            return result.get();
        } finally {
            executor.shutdownNow();
        }
    }

    /**
     * Lets the radio advertise and the main looper run until the condition holds; fails when it
     * does not within a minute, however slow the machine.
     */
    public void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("not reached within 60 s");
            }
            advertise();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
    }

    /** A stand-in field device as it lies on the converter; tagType 'N' NXP, 'A' AMS, 'B' Panasonic. */
    public static StandInConverter.FieldDevice fieldDevice(char tagType, NfcTagDevice device) {
        return new StandInConverter.FieldDevice() {
            @Override
            public char getTagType() {
                return tagType;
            }

            @Override
            public byte[] getUid() {
                return device.getUid();
            }

            @Override
            public byte[] transceive(byte[] command) {
                return device.transceive(command);
            }
        };
    }
}
