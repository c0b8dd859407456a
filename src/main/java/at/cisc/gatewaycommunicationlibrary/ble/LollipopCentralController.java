/*
 * Drives the API 21+ BLE scanner and GATT connection for devices whose advertised local name
 * starts with ZIPBN. Scan results are parsed from the raw advertisement, merged into a list of
 * peripherals keyed by MAC address, dropped after 15 s without an update, and reported to a
 * CentralListener at a rate set by the scan mode. In OTA reboot modes the scan instead waits for
 * the one device under update and connects to it. A GattConnection owns the GATT callback, while
 * this class keeps the current BluetoothGatt and peripheral. The listener must be set before
 * scanning, because discovery callbacks call it directly.
 */
package at.cisc.gatewaycommunicationlibrary.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.GatewaySettings;
import at.cisc.gatewaycommunicationlibrary.acl.ScanMode;
import at.cisc.gatewaycommunicationlibrary.acl.exception.BLELinkException;
import at.cisc.gatewaycommunicationlibrary.ble.advertisement.AdvertisementData;
import at.cisc.gatewaycommunicationlibrary.ble.impl.BLECentralControllerImpl;
import at.cisc.gatewaycommunicationlibrary.ble.ota.OtaController;
import at.cisc.gatewaycommunicationlibrary.ble.ota.OtaImages.RebootMode;
import at.cisc.gatewaycommunicationlibrary.utils.TimeoutCallback;
import at.cisc.gatewaycommunicationlibrary.utils.TimeoutTimer;
import at.cisc.gatewaycommunicationlibrary.utils.Utils;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(21)
public class LollipopCentralController implements BLECentralController2 {
    /**
     * Static, so every instance shares it. beginScanning starts it and each accepted result
     * restarts it, so it fires only after 15 s with no matching advertisement.
     */
    private static final TimeoutTimer scanTimeout = new TimeoutTimer(15000L);
    private static final String TAG = "f";

    private final Context context;

    /**
     * Only onScanResult does work; batch results and scan failures go to the default
     * implementation and are otherwise dropped.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Any exception in here is caught and that result is discarded. Examples are a missing
            // name or UUID entry, or no OTA device being set.
            try {
                // Do not handle results when scanning has already been stopped
                if (!scanning) return;

                // The raw scan-record bytes are parsed into a key/value map. The manufacturer data
                // entry carries the battery bytes passed to upsertPeripheral.
                AdvertisementData advertisementData = AdvertisementData.parse(result.getScanRecord().getBytes());
                byte[] battInfo = (byte[]) advertisementData.get("AdvertisementDataManufacturerDataKey");
                String name = (String) advertisementData.get("AdvertisementDataLocalNameKey");
                List<?> uuids = (List<?>) advertisementData.get("AdvertisementDataServiceUUIDsKey");

                // Only the exact name ZIPBN_OTA with no service UUIDs counts as a device in DFU
                // mode. Every other name starting with ZIPBN goes to the branch below, including
                // ZIPBN_OTA with UUIDs; any other name is ignored.
                if (name.equals("ZIPBN_OTA") && uuids.isEmpty()) {

                    Log.d(TAG, "OTA >>> onScanResult. Peripheral: " + name + " RSSI: " + result.getRssi() + ", OTA_MODE = " + OtaController.getInstance().rebootMode);

                    if (OtaController.getInstance().rebootMode == RebootMode.OTA_DFU_REBOOT_MODE) {

                        // If we are booting in OTA mode, we seek exclusively the device MAC address that we are updating
                        if (!OtaController.getInstance().getDevice().getAddress().equals(result.getDevice().getAddress()))
                            return;
                        BLEPeripheral dev = upsertPeripheral(result.getDevice(), result.getRssi(), result.getScanRecord().getDeviceName(), battInfo, true);

                        // gatt is cleared so connectPeripheral does not take its
                        // already-connecting path. Scanning stops before the connect so later
                        // results cannot re-enter this branch.
                        gatt = null;
                        stopScanning();
                        connectPeripheral(dev, ConnectMode.NORMAL_MODE);
                    } else {

                        // If we are booting in Normal mode, we add all the OTA devices to the list
                        upsertPeripheral(result.getDevice(), result.getRssi(), result.getScanRecord().getDeviceName(), battInfo, true);
                    }

                } else if (name.startsWith("ZIPBN")) {

                    Log.d(TAG, "onScanResult. Peripheral: " + result.getDevice().getName() + " Battery Level: " + Utils.bytesToHex(battInfo));

                    // Every reboot mode except OTA_NORMAL_REBOOT_MODE, DFU mode included, takes
                    // the ordinary discovery path for these names.
                    if (OtaController.getInstance().rebootMode != RebootMode.OTA_NORMAL_REBOOT_MODE) {

                        // Skip results without a valid RSSI value (127)
                        if (result.getRssi() != 127) {
                            BLEPeripheral dev = upsertPeripheral(result.getDevice(), result.getRssi(), result.getScanRecord().getDeviceName(), battInfo, false);

                            // The threshold is the mode's RSSI threshold plus the configured
                            // sensitivity. For example, a threshold of -60 and a sensitivity of 5
                            // need an RSSI of -54 or more. Only APPROXIMATION and FIELD_TEST
                            // react, and they do so on every qualifying advertisement, not just
                            // the first.
                            if (result.getRssi() > scanMode.getRssiThreshold() + rssiSensitivity) {
                                if (scanMode.equals(ScanMode.APPROXIMATION) || scanMode.equals(ScanMode.FIELD_TEST)) {
                                    listener._onWillConnectPeripheral(dev);
                                }
                            }
                        }
                    } else {

                        // If we are booting in Normal mode after an update, we seek exclusively the device MAC address that we are updating
                        if (!OtaController.getInstance().getDevice().getAddress().equals(result.getDevice().getAddress()))
                            return;
                        BLEPeripheral dev = upsertPeripheral(result.getDevice(), result.getRssi(), result.getScanRecord().getDeviceName(), battInfo, true);

                        // Same hand-off as the DFU branch: clear gatt, stop scanning, then connect
                        // in NORMAL_MODE.
                        gatt = null;
                        stopScanning();
                        connectPeripheral(dev, ConnectMode.NORMAL_MODE);

                    }
                }
            } catch (Exception ignored) {
            }
        }
    };

    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    private boolean scanning = false;

    /**
     * Sets both the notification rate in upsertPeripheral and the connect trigger in the scan
     * callback. It stays null until the first beginScanning that passes a mode.
     */
    private ScanMode scanMode;
    /**
     * The device being connected or already connected. isConnected reports true whenever it is
     * non-null.
     */
    private BLEPeripheral peripheral;
    private CentralListener listener;
    /**
     * Replaced with a new list at each fresh scan. The same list object is handed to the listener,
     * so a listener that keeps the reference sees later updates and removals.
     */
    private ArrayList<BLEPeripheral> peripherals;
    private GattConnection gattHandler;
    /**
     * Time in ms of the last discovery notification, used to throttle listener calls.
     */
    private long lastNotifyTime = 0L;
    /**
     * Non-null while a connection is open or being opened; connectPeripheral refuses to start
     * while it is set.
     */
    private BluetoothGatt gatt;
    private ArrayList<ScanFilter> scanFilters;
    /**
     * Added to the scan mode's RSSI threshold; it is read from settings at construction and again
     * at each fresh scan.
     */
    private int rssiSensitivity = 0;

    public LollipopCentralController(Context context, BLECentralControllerImpl controllerImpl) throws BLELinkException {
        this.context = context;
        this.rssiSensitivity = GatewaySettings.getInstance(context.getApplicationContext()).getIntValue("RSSI_SENSITIVITY_SETTING");

        // checkBleFeature either returns true or throws, so a constructor that completes has set
        // adapter, peripherals and gattHandler.
        if (this.checkBleFeature()) {
            this.adapter = ((BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            this.peripherals = new ArrayList<>();
            this.gattHandler = new GattConnection(this, controllerImpl);
        }
    }

    /**
     * Merges one scan result into peripherals by MAC address, prunes stale entries, notifies the
     * listener and returns the updated or new entry. Battery bytes apply only when there are
     * exactly two. A first byte of '+' means charging and the second is the level; for example
     * {'+', 80} sets charging true and level 80.
     */
    private BLEPeripheral upsertPeripheral(BluetoothDevice peripheral, int rssi, String localName, byte[] batteryData, boolean dfuModeEnabled) {

        boolean exist = false;

        // Every accepted result restarts the shared 15 s timeout, so the empty-list report only
        // follows a silent period.
        scanTimeout.cancel();
        scanTimeout.restart();

        BLEPeripheral result = null;
        for (BLEPeripheral dev : this.peripherals) {
            // A match overwrites the stored device, RSSI, time, name and DFU flag but keeps the
            // same BLEPeripheral object.
            if (dev.getPeripheral().getAddress().equals(peripheral.getAddress())) {
                dev.setPeripheral(peripheral);
                dev.setRssi(rssi);
                dev.setUpdateAt(System.currentTimeMillis());
                dev.setName(localName);

                // setting dfu mode whether the device is in dfu mode or not
                dev.getMetadata().setDfuModeActive(dfuModeEnabled);

                if (batteryData.length == 2) {
                    if (batteryData[0] == '+') {
                        dev.getMetadata().setBattCharging(true);
                    } else {
                        dev.getMetadata().setBattCharging(false);
                    }
                    dev.getMetadata().setBatteryLevel(batteryData[1]);
                }

                result = dev;
                exist = true;
            }
        }

        if (!exist) {
            BLEPeripheral dev = new BLEPeripheral(peripheral, rssi);
            result = dev;
            dev.setUpdateAt(System.currentTimeMillis());
            dev.setName(localName);

            // setting dfu mode whether the device is in dfu mode or not
            dev.getMetadata().setDfuModeActive(dfuModeEnabled);

            if (batteryData.length == 2) {
                if (batteryData[0] == '+') {
                    dev.getMetadata().setBattCharging(true);
                } else {
                    dev.getMetadata().setBattCharging(false);
                }
                dev.getMetadata().setBatteryLevel(batteryData[1]);
            }
            this.peripherals.add(dev);
        }

        long updatedTime = System.currentTimeMillis();
        // An entry is removed once its last update is more than 15 s old. For example, one updated
        // at 1000 is dropped at 16001. i is stepped back after a removal so the element shifted
        // into slot i is not skipped.
        for (int i = 0; i < this.peripherals.size(); i++) {
            BLEPeripheral dev = this.peripherals.get(i);
            if (dev.getUpdateAt() + 15000L < updatedTime) {
                this.peripherals.remove(i);
                i--;
            }
        }

        // SELECTION reports the whole list at most once a second, with no chosen device.
        // APPROXIMATION reports every 200 ms with the strongest entry. Other modes, such as
        // FIELD_TEST, get no discovery callback here.
        if (this.scanMode == ScanMode.SELECTION) {
            if (lastNotifyTime + 1000 < updatedTime) {
                lastNotifyTime = updatedTime;
                listener._onDiscoverPeripherals(this.peripherals, null);
            }
        } else if (this.scanMode == ScanMode.APPROXIMATION) {
            long now = System.currentTimeMillis();
            if (lastNotifyTime + 200 < now) {
                lastNotifyTime = now;
                BLEPeripheral dev = null;
                if (this.peripherals != null && !this.peripherals.isEmpty()) {
                    dev = this.peripherals.get(0);
                    // Only a strictly larger RSSI replaces the candidate, so ties keep the earlier
                    // entry; for RSSIs -70, -55, -55 the second entry is chosen.
                    for (BLEPeripheral check : this.peripherals) {
                        if (check.getRssi() > dev.getRssi()) {
                            dev = check;
                        }
                    }
                }
                listener._onDiscoverPeripherals(this.peripherals, dev);
            }
        }

        return result;
    }

    @Override
    public void stopScanning() {
        // Throws IllegalStateException when the constructor got no adapter from BluetoothManager.
        Preconditions.checkState(this.adapter != null, "Bluetooth LE not supported");
        scanTimeout.cancel();
        // With Bluetooth off the scan has already ended, and stopScan would throw.
        if (this.adapter.isEnabled()) this.scanner.stopScan(this.scanCallback);
        this.scanning = false;
    }

    @Override
    public void reconnect(BluetoothGatt gatt) {
        Log.d(TAG, "Re-connect peripheral");

        gatt.close();
        this.gatt = null;
        if (this.peripheral.getPeripheral() == null) return;
        this.gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                this.peripheral.getPeripheral().connectGatt(this.context, false, gattHandler.getGattCallback(), BluetoothDevice.TRANSPORT_LE) :
                this.peripheral.getPeripheral().connectGatt(this.context, false, gattHandler.getGattCallback());
        // Hand the new connection to the gatt handler
        gattHandler.setGatt(this.gatt);
    }

    @Override
    public void connectPeripheral(BLEPeripheral peripheral, ConnectMode connectMode) {
        Log.d(TAG, "Connect peripheral " + peripheral.toString() + " with connecting mode " + connectMode);
        if (this.gatt == null) {
            this.gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    peripheral.getPeripheral().connectGatt(this.context, false, this.gattHandler.getGattCallback(), BluetoothDevice.TRANSPORT_LE) :
                    peripheral.getPeripheral().connectGatt(this.context, false, this.gattHandler.getGattCallback());
            this.peripheral = peripheral;
            // Records the scan RSSI at connect time as the link RSSI.
            this.peripheral.getMetadata().setBleLinkRSSI(this.peripheral.getRssi());
            this.gattHandler.setReconnectMode(connectMode);
            this.gattHandler.setGatt(this.gatt);
            this.gattHandler.setPeripheral(this.peripheral);

            OtaController.getInstance().setPeripheralManager(this);
            this.gattHandler.connectPeripheral(new GattConnection.ConnectCallback() {
                @Override
                public void onTimeout() {
                    // On the watchdog timeout, scanning stops and the pending link is torn down. A
                    // new scan then starts in the last mode, which also empties the peripheral
                    // list.
                    Log.d(TAG, "Connection Watchdog fired");
                    stopScanning();
                    disconnectPeripheral();
                    beginScanning(scanMode);
                }
            });
        } else {
            Log.d(TAG, "Already connecting...");
        }

    }

    @Override
    public void setListener(CentralListener listener) {
        // The same listener receives scan events from this class and connection events from
        // gattHandler.
        this.listener = listener;
        this.gattHandler.setListener(listener);
    }

    @Override
    public void readCharacteristic(UUID uuid) {
        this.gattHandler.readCharacteristic(uuid);
    }

    @Override
    public void sendFrame(UUID uuid, byte[] data, FrameCallback callback) {
        // Forwards received frames and errors to the caller's FrameCallback; completion is not
        // reported.
        this.gattHandler.writeData(uuid, data, new GattConnection.TransceiveCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onFrameReceived(BLEFrame frame) {
                callback.onFrameReceived(frame);
            }

            @Override
            public void onError(Exception ex) {
                callback.onError(ex);
            }
        });
    }

    @Override
    public void prepareOta() {
        // The OTA steps run over the current link; the scan state is left to the app.
        Log.d(TAG, "Prepare OTA on " + this.peripheral);
    }

    @Override
    public boolean isConnected() {
        // True from the start of connectPeripheral, before the link is up, until
        // disconnectPeripheral clears the peripheral.
        return this.peripheral != null;
    }

    @Override
    public void beginScanning(ScanMode scanMode) {
        // A null mode reuses the previous one. If a scan is running, only the mode is switched.
        // The timeout cancelled here then stays off until the next accepted result restarts it.
        scanTimeout.cancel();
        if (scanMode == null) scanMode = this.scanMode;

        if (this.scanning) {
            Log.d(TAG, "Already scanning with mode: " + this.scanMode);
            if (scanMode != this.scanMode) {
                Log.d(TAG, "Switch scan mode: " + scanMode);
                this.scanMode = scanMode;
            }
            return;
        }

        Log.d(TAG, "Begin scanning with mode: " + scanMode);

        // A fresh scan re-reads the sensitivity and starts from an empty list, so entries from
        // earlier scans are not reported.
        this.rssiSensitivity = GatewaySettings.getInstance(context.getApplicationContext()).getIntValue("RSSI_SENSITIVITY_SETTING");
        this.peripherals = new ArrayList<>();
        Preconditions.checkState(this.adapter != null, "Bluetooth LE not supported");
        Preconditions.checkState(this.adapter != null && this.adapter.isEnabled(), "Bluetooth LE not enabled");

        this.scanner = this.adapter.getBluetoothLeScanner();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        this.scanFilters = new ArrayList<>();
        ScanFilter.Builder scanFilterBuilder = new ScanFilter.Builder();

        // The single filter is built with no criteria, so it matches every advertisement; name
        // checks happen in the callback.
        this.scanFilters.add(scanFilterBuilder.build());

        this.scanMode = scanMode;
        this.scanner.startScan(this.scanFilters, settings, this.scanCallback);
        this.scanning = true;
        // After 15 s with no accepted result, the list is cleared and reported empty with no
        // chosen device.
        scanTimeout.start(new TimeoutCallback() {
            @Override
            public void onTimeout(TimeoutTimer timeoutTimer) {
                peripherals.clear();
                listener._onDiscoverPeripherals(peripherals, null);
            }
        });
    }

    /**
     * Throws code 5 when the system lacks the BLE feature; it never returns false.
     */
    public boolean checkBleFeature() throws BLELinkException {
        if (!this.context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le"))
            throw BLELinkException.forErrorCode(5);
        return true;
    }

    @Override
    public synchronized void disconnectPeripheral() {
        if (this.gattHandler == null || this.gatt == null) {
            Log.d(TAG, "Ignore Disconnect, no Converter connected");
            return;
        }

        Log.d(TAG, "Disconnect peripheral");
        this.gattHandler.setActive(true);
        this.gatt.disconnect();
        this.peripheral = null;
        // Disconnect is requested before close releases the client; gatt is then nulled so later
        // calls see no connection.
        this.gatt.close();
        this.gatt = null;
    }
}
