/*
 * Drives one Android BLE GATT link to a gateway peripheral. It splits outgoing byte arrays into
 * chunks written one at a time, reassembles notified chunks on the data-exchange characteristic
 * into BLEFrame objects, and runs the connect, reconnect and OTA/DFU handoff logic. After a
 * successful connect, service discovery checks that the services and characteristics listed in
 * GattUuids exist, then enables notifications one descriptor write at a time, each completion in
 * onDescriptorWrite starting the next. In the ordinary case a chain of reads then follows, each
 * read callback issuing the next: gateway ID, firmware version, BLE versions, battery level and
 * MAC address, after which the listener hears that the peripheral is connected. State shared
 * across callbacks (write buffer and offset, pending frame, transceive callback, timers) lives in
 * single fields, so one transfer and one pending response are tracked at a time.
 */
package at.cisc.gatewaycommunicationlibrary.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.Metadata;
import at.cisc.gatewaycommunicationlibrary.acl.exception.BLEFrameException;
import at.cisc.gatewaycommunicationlibrary.ble.exception.LibraryException;
import at.cisc.gatewaycommunicationlibrary.ble.impl.BLECentralControllerImpl;
import at.cisc.gatewaycommunicationlibrary.ble.impl.GattUuids;
import at.cisc.gatewaycommunicationlibrary.ble.ota.OtaController;
import at.cisc.gatewaycommunicationlibrary.ble.ota.OtaImages.ImageTarget;
import at.cisc.gatewaycommunicationlibrary.ble.ota.OtaImages.OtaState;
import at.cisc.gatewaycommunicationlibrary.ble.ota.OtaImages.RebootMode;
import at.cisc.gatewaycommunicationlibrary.ble.ota.OtaImages.UpdateType;
import at.cisc.gatewaycommunicationlibrary.utils.TimeoutCallback;
import at.cisc.gatewaycommunicationlibrary.utils.TimeoutTimer;
import at.cisc.gatewaycommunicationlibrary.utils.Utils;

import com.google.common.base.Preconditions;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public class GattConnection {

    /**
     * Static, so one timer is shared by every GattConnection; each chunk write stops and re-arms
     * it, and it is stopped when a transfer completes or fails.
     */
    private static final TimeoutTimer writeTimer = new TimeoutTimer(120 * 1000);
    private static final String TAG = "a";
    /**
     * Armed when a dropped link triggers an automatic reconnect attempt; stopped once the link
     * reports connected again, otherwise its timeout gives up and reports a disconnect.
     */
    private final TimeoutTimer reconnectTimer = new TimeoutTimer(10 * 1000);
    /**
     * Armed in connectPeripheral and re-armed after every service discovery with a different
     * callback; notifyPeripheralConnected stops it, so it bounds the setup from connect to the end
     * of the metadata reads.
     */
    private final TimeoutTimer connectTimer = new TimeoutTimer(10 * 1000);
    private final BLECentralController2 central;
    private final BLECentralControllerImpl controller;
    private BluetoothGatt gatt;
    /**
     * Frame being reassembled from data-exchange notifications; created on the first chunk and
     * cleared once complete, on a parse error or on disconnect.
     */
    private BLEFrame pendingFrame;
    /**
     * Receives write completion, the next reassembled frame and errors; kept after onComplete so
     * the response frame can still reach it, and cleared after a frame, an error or a disconnect.
     */
    private TransceiveCallback transceiveCallback;
    /**
     * Outgoing data wrapped by writeData or writeDataWithDelay; writeOffset is the index of the
     * first byte not yet placed in a chunk.
     */
    private ByteBuffer writeBuffer;
    private int writeOffset;
    /**
     * When set, a disconnect outside an OTA reboot closes the link and reports it instead of
     * attempting a reconnect.
     */
    private boolean active;
    private BLECentralController2.CentralListener listener;
    private ConnectMode reconnectMode;
    private BLEPeripheral peripheral;
    private boolean force;
    /**
     * True until the listener has been told of this connection; reset on each connect and
     * disconnect so _onDidConnectPeripheral fires once per connection.
     */
    private boolean initialMetadataPending = true;
    /**
     * Milliseconds between no-response chunk writes, set by writeDataWithDelay and reset to 0 by
     * writeData.
     */
    private int writeDelay = 0;
    /**
     * Android delivers the GATT events here; the methods below advance the write, receive,
     * discovery and metadata-read sequences.
     */
    protected BluetoothGattCallback gattCallback = new BluetoothGattCallback() {


        // Characteristics with the notify property, collected during discovery; index points at
        // the next one whose descriptor still has to be written.
        private List<BluetoothGattCharacteristic> notifyCharacteristics;
        private List<UUID> discoveredUuids;
        private int index = 0;

        // Calls the hidden refresh method by reflection to drop the cached service table before
        // rediscovering; any exception, including a missing method, yields false.
        private boolean refreshGatt(BluetoothGatt gatt) {
            try {

                Method localMethod = gatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    return (boolean) localMethod.invoke(gatt);
                }

            } catch (Exception localException) {
                Log.e(TAG, "An exception occured while refreshing device");
            }
            return false;
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            Log.d(TAG, "onCharacteristicChanged " +  characteristic.getUuid().toString() + " value: {" + Utils.bytesToHex(characteristic.getValue()) + "}");
            super.onCharacteristicChanged(gatt, characteristic);

            // Data-exchange chunks are appended to pendingFrame until receiveChunk reports the
            // frame complete; a chunk that arrives with no pending frame starts a new one.
            if (characteristic.getUuid().equals(GattUuids.dataExchangeUuid)) {
                //dataexchange
                if (pendingFrame == null) {
                    pendingFrame = new BLEFrame();
                }

                try {
                    boolean complete = receiveChunk(characteristic.getValue(), pendingFrame);

                    if (complete) {
                        //Frame complete
                        Log.d(TAG, "Frame received: {" + Utils.bytesToHex(pendingFrame.getData()) + "} on DataExchange");
                        // The callback gets a clone, so pendingFrame can be reset below; the
                        // callback is then cleared, so each callback receives at most one frame
                        // and later frames are assembled and dropped unless a new callback is set.
                        if (transceiveCallback != null) transceiveCallback.onFrameReceived((BLEFrame) pendingFrame.clone());
                        transceiveCallback = null;
                        pendingFrame = null;
                    }
                } catch (BLEFrameException e) {
                    // A malformed chunk discards the whole partial frame, so the next chunk is
                    // parsed as a fresh header.
                    Log.e(TAG, "Frame received error on DataExchange " + e.getMessage());
                    if (transceiveCallback != null) transceiveCallback.onError(e);
                    transceiveCallback = null;
                    pendingFrame = null;

                } catch (CloneNotSupportedException e) {

                }
            } else if(characteristic.getUuid().equals(GattUuids.nfcTagTypeUuid)) {
                Log.d(TAG, "NFC tag type changed: {" + Utils.bytesToHex(characteristic.getValue()) + "}");

                // Only the first byte is used, cast to char; this notification can also be the one
                // that announces the connection if that is still pending.
                peripheral.getMetadata().setNfcTagType((char)characteristic.getValue()[0]);

                listener._onNFCTagTypeChanged((char)characteristic.getValue()[0]);

                notifyPeripheralConnected();
            } else if (characteristic.getUuid().equals(GattUuids.batteryLevelUuid)) {
                Log.d(TAG, "Battery level changed: {" + Utils.bytesToHex(characteristic.getValue()) + "}");

                //Battery level has changed
                if (characteristic.getValue().length > 1) {
                    peripheral.getMetadata().setBattCharging(true);
                    peripheral.getMetadata().setBatteryLevel(characteristic.getValue()[1]);

                } else {
                    peripheral.getMetadata().setBattCharging(false);
                    peripheral.getMetadata().setBatteryLevel(characteristic.getValue()[0]);
                }

                listener._onBatteryLevelChanged(peripheral.getMetadata().getBatteryLevel());

            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.d(TAG, "onCharacteristicRead: {" + Utils.bytesToHex(characteristic.getValue()) + "}");

            if (characteristic.getUuid().equals(GattUuids.macAddressUuid)) {
                Log.d(TAG, "Read MAC address");

                // Six bytes give a 12-character hex string, formatted into six colon-separated
                // pairs, for example AABBCCDDEEFF becoming AA:BB:CC:DD:EE:FF; a shorter string
                // throws inside the try, and the address is stored as an empty string.
                String mac = Utils.bytesToHex(characteristic.getValue());
                String formattedMac = "";
                try {
                    formattedMac = mac.substring(0, 2)
                            + ":" + mac.substring(2, 4)
                            + ":" + mac.substring(4, 6)
                            + ":" + mac.substring(6, 8)
                            + ":" + mac.substring(8, 10)
                            + ":" + mac.substring(10, 12);
                } catch (IndexOutOfBoundsException e) {

                }

                peripheral.getMetadata().setMacAddress(formattedMac);


                Log.d(TAG, "Read MAC address 2");

                //Notify application peripheral has connected
                notifyPeripheralConnected();
            } else if (characteristic.getUuid().equals(GattUuids.gwIdentifierUuid)) {
                Log.d(TAG, "Read gateway ID");

                String identifier = "";
                try {
                    identifier = new String(characteristic.getValue(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                peripheral.getMetadata().setIdentifier(identifier);

                // Gateway ID is the first read of the metadata chain; each read callback here
                // issues the next read, because Android GATT handles one operation at a time.
                central.readCharacteristic(GattUuids.versionNumberUuid);
            } else if (characteristic.getUuid().equals(GattUuids.batteryLevelUuid)) {
                Log.d(TAG, "Read battery level");
                if (characteristic.getValue().length > 1) {
                    peripheral.getMetadata().setBattCharging(true);
                    peripheral.getMetadata().setBatteryLevel(characteristic.getValue()[1]);

                } else if (characteristic.getValue().length != 0) {
                    peripheral.getMetadata().setBattCharging(false);
                    peripheral.getMetadata().setBatteryLevel(characteristic.getValue()[0]);
                }

                listener._onBatteryLevelChanged(peripheral.getMetadata().getBatteryLevel());

                central.readCharacteristic(GattUuids.macAddressUuid);
            } else if (characteristic.getUuid().equals(GattUuids.versionNumberUuid)) {
                Log.d(TAG, "Read firmware version");
                try {
                    String fwVersion = new String(characteristic.getValue(), "UTF-8");
                    peripheral.getMetadata().setFwVersion(fwVersion);
                    peripheral.getMetadata().setGatewayFirmwareUpdateFlag(Metadata.GatewayFirmwareUpdate.NO_FIRMWARE_UPDATE_REQUIRED);
                    // Any version string other than the literal 1.1.6 marks the gateway firmware
                    // as needing an update.
                    if(!fwVersion.equals("1.1.6")){
                        peripheral.getMetadata().setGatewayFirmwareUpdateFlag(Metadata.GatewayFirmwareUpdate.FIRMWARE_UPDATE_REQUIRED);
                    }
                    Log.d(TAG,"Gateway firmware version {" + fwVersion + "}, needs an update: ["+ peripheral.getMetadata().getGatewayFirmwareUpdateFlag() +"]");
                    // While the OTA controller is in DFU handoff, this read ends the chain: an
                    // up-to-date version finishes the OTA, and an outdated one restarts it
                    // targeting the gateway firmware. Otherwise the chain continues with the BLE
                    // versions.
                    if(OtaController.getInstance().dfuModeActive && peripheral.getMetadata().getGatewayFirmwareUpdateFlag() == Metadata.GatewayFirmwareUpdate.NO_FIRMWARE_UPDATE_REQUIRED){
                        OtaController.getInstance().dfuModeActive = false;
                        OtaController.getInstance().changeState(OtaState.OTA_DONE);
                    }else if(OtaController.getInstance().dfuModeActive && peripheral.getMetadata().getGatewayFirmwareUpdateFlag() == Metadata.GatewayFirmwareUpdate.FIRMWARE_UPDATE_REQUIRED){
                        OtaController.getInstance().dfuModeActive = false;
                        OtaController.getInstance().target = ImageTarget.OTA_GW_FW;
                        OtaController.getInstance().changeState(OtaState.OTA_INIT);
                    }else{
                        central.readCharacteristic(GattUuids.bleVersionNumberUuid);
                    }
                } catch (UnsupportedEncodingException e) {
                    peripheral.getMetadata().setFwVersion("NULL");
                    peripheral.getMetadata().setGatewayFirmwareUpdateFlag(Metadata.GatewayFirmwareUpdate.FIRMWARE_UPDATE_REQUIRED);
                    Log.d(TAG,"Gateway firmware version {" + peripheral.getMetadata().getFwVersion() + "}, needs an update: ["+ peripheral.getMetadata().getGatewayFirmwareUpdateFlag() +"]");
                    central.readCharacteristic(GattUuids.bleVersionNumberUuid);

                }
            } else if (characteristic.getUuid().equals(GattUuids.bleVersionNumberUuid)) {
                Log.d(TAG, "Read BLE software version");
                try {
                    String[] ble = new String(characteristic.getValue(), "UTF-8").split(",");

                    peripheral.getMetadata().setBleStackVersion(ble[0]);
                    peripheral.getMetadata().setBleAppVersion(ble[1]);
                    peripheral.getMetadata().setBleSoftwareUpdateFlag(Metadata.BLESoftwareUpdate.NO_BLE_UPDATE_REQUIRED);

                    if(!ble[1].equals("1.0.0")){
                        peripheral.getMetadata().setBleSoftwareUpdateFlag(Metadata.BLESoftwareUpdate.BLE_APP_UPDATE_REQUIRED);
                    }
                    // Checked after the app version, so when both differ the stack flag overwrites
                    // the app flag.
                    if(!ble[0].equals("2.1.1.0")){
                        peripheral.getMetadata().setBleSoftwareUpdateFlag(Metadata.BLESoftwareUpdate.BLE_STACK_UPDATE_REQUIRED);
                    }

                } catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
                    peripheral.getMetadata().setBleStackVersion("NULL");
                    peripheral.getMetadata().setBleAppVersion("NULL");
                    peripheral.getMetadata().setBleSoftwareUpdateFlag(Metadata.BLESoftwareUpdate.BLE_STACK_UPDATE_REQUIRED);
                }
                central.readCharacteristic(GattUuids.batteryLevelUuid);
            } else {
                // Reads outside the metadata chain go to the controller.
                controller.onReadCharacteristic(characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            Log.d(TAG, "onCharacteristicWrite. Status: " + status);

            // A failed chunk write aborts the whole transfer; buffer and offset are reset so a
            // later write starts fresh.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                //Write failed
                writeBuffer.clear();
                writeOffset = 0;
                writeTimer.stop();
                if (transceiveCallback != null)
                    transceiveCallback.onError(new LibraryException("Write failed. Status: " + status, null));
                transceiveCallback = null;
                return;
            }

            // No-response writes come from writeDataWithDelay, and each completion schedules the
            // next chunk after writeDelay ms on the main looper. Example with 120 bytes and
            // maxLength 50: chunks of 50, 50 and 20, then nextChunk returns null and onComplete
            // fires.
            if(characteristic.getWriteType() == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
                //Write callback. Load next chunk
                byte[] chunk = nextChunk();
                if (chunk == null) {
                    //Write complete
                    writeBuffer.clear();
                    writeOffset = 0;

                    writeTimer.stop();

                    if (transceiveCallback != null) transceiveCallback.onComplete();

                    return;
                }

                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                characteristic.setValue(chunk);

                // Write chunk
                Log.d(TAG, "Write BLE chunk {" + Utils.bytesToHex(chunk) + "}");


                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GattConnection.this.gatt.writeCharacteristic(characteristic);
                    }
                }, writeDelay);
            }
            else
            {
                // Acknowledged writes from writeData continue through writeChunk, which also
                // handles the null chunk that signals completion.
                writeChunk(characteristic, nextChunk());
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            int connectionState = newState;

            switch (connectionState) {
                // State 0 is logged as disconnected. Any transfer or partial frame in progress is
                // abandoned, and the callback gets an error.
                case 0:
                    Log.d(TAG, "onConnectionStateChange: disconnected. Status: " + status + ". Active: " + active + ". Force: " + force);

                    initialMetadataPending = true;
                    if (transceiveCallback != null)
                        transceiveCallback.onError(new LibraryException("Disconnected during transceive", null));
                    transceiveCallback = null;
                    pendingFrame = null;
                    // Without auto-reconnect the link is torn down and the central informed. This
                    // branch and the next then reach _onDidDisconnectPeripheral after the if/else.
                    if (reconnectMode == ConnectMode.NO_AUTO_RECONNECT_MODE) {
                        Log.d(TAG, "1");
                        gatt.disconnect();
                        gatt.close();
                        central.disconnectPeripheral();
                    } else if ((active || force) && OtaController.getInstance().rebootMode == RebootMode.OTA_NONE) {
                        Log.d(TAG, "2");
                        gatt.close();
                    } else {
                        Log.d(TAG, "3");

                        // A drop during OTA_BEGIN or a DFU reboot is expected as the device
                        // restarts. After 1000 ms the stale link is closed and scanning resumes,
                        // and the listener is not told of a disconnect.
                        if(OtaController.getInstance().getState() == OtaState.OTA_BEGIN || OtaController.getInstance().rebootMode == RebootMode.OTA_DFU_REBOOT_MODE){
                            Log.d(TAG, "OTA >>> onConnectionStateChange: disconnected. Reset to DFU triggered, no response on write");
                            OtaController.getInstance().rebootMode = RebootMode.OTA_DFU_REBOOT_MODE;
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gatt.disconnect();
                                    gatt.close();

                                    central.beginScanning(null);
                                }
                            }, 1000);
                            break;
                        }else if(OtaController.getInstance().rebootMode == RebootMode.OTA_NORMAL_REBOOT_MODE){
                            Log.d(TAG, "OTA >>> onConnectionStateChange: disconnected. Try to reconnect normal mode");
                            gatt.close();
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    central.beginScanning(null);
                                }
                            }, 1000);
                            break;
                        }

                        Log.d(TAG, "onConnectionStateChange. Try to re-connect.");
                        // Any other drop retries the same gatt. The reconnect timer bounds the
                        // attempt: on timeout it closes the link, sets active and reports the
                        // disconnect, so a later drop takes the close branch.
                        central.reconnect(gatt);


                        reconnectTimer.setCallback(new TimeoutCallback() {
                            @Override
                            public void onTimeout(TimeoutTimer t) {
                                Log.d(TAG, "onConnectionStateChange. Re-connect Timeout.");
                                gatt.close();

                                reconnectTimer.stop();

                                central.disconnectPeripheral();

                                active = true;
                                listener._onDidDisconnectPeripheral();

                            }
                        });

                        reconnectTimer.start();

                        listener._onTryToReconnectPeripheral();

                        break;
                    }
                    listener._onDidDisconnectPeripheral();
                    break;
                // State 2 is logged as connected. The reconnect mode is set to
                // NO_AUTO_RECONNECT_MODE on every connect event, even a failed one, so a later
                // drop tears the link down unless setReconnectMode is called again.
                case 2:
                    initialMetadataPending = true;
                    setReconnectMode(ConnectMode.NO_AUTO_RECONNECT_MODE);

                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Log.d(TAG, "onConnectionStateChange: connected");

                        reconnectTimer.stop();

                        // Registers this connection with the OTA controller; discovery then
                        // continues in onServicesDiscovered.
                        OtaController.getInstance().setGattConnection(GattConnection.this);
                        gatt.discoverServices();
                    } else {
                        Log.d(TAG, "onConnectionStateChange. Try to connect BLE peripheral faild. Status: " + status);
                        central.reconnect(gatt);
                    }


            }
        }


        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      final BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            Log.d(TAG, "onDescriptorWrite status: " + status);


            // Each descriptor write completion enables the next notify characteristic. Example
            // with three: discovery writes the first and sets index 1, the completions write the
            // second and third, and the third completion finds index 3 and moves on. The isNotify
            // test always holds, since only notify characteristics are listed.
            if(index < notifyCharacteristics.size()){
                boolean isNotify = (notifyCharacteristics.get(index).getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;
                enableNotification(notifyCharacteristics.get(index), isNotify);
                index += 1;
            }
            else
            {
                // After a normal OTA reboot, a gateway flagged for firmware update, or a
                // complete-software update, takes one of two paths. With DFU mode active it
                // resumes the metadata chain; otherwise the OTA restarts targeting gateway
                // firmware. Either way the normal path below is skipped.
                if(OtaController.getInstance().rebootMode == RebootMode.OTA_NORMAL_REBOOT_MODE){
                    if(peripheral.getMetadata().getGatewayFirmwareUpdateFlag() == Metadata.GatewayFirmwareUpdate.FIRMWARE_UPDATE_REQUIRED || OtaController.getInstance().updateType == UpdateType.OTA_COMPLETE_SOFTWARE_UPDATE){
                        if(OtaController.getInstance().dfuModeActive){
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "Request gateway ID");
                                    central.readCharacteristic(GattUuids.gwIdentifierUuid);
                                }
                            }, 100);
                        }else{
                            OtaController.getInstance().target = ImageTarget.OTA_GW_FW;
                            OtaController.getInstance().changeState(OtaState.OTA_INIT);
                        }
                        return;
                    }
                }
                // Normal path: clear the OTA reboot mode and start the metadata chain with the
                // gateway ID after 100 ms.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Request gateway ID");
                        OtaController.getInstance().rebootMode = RebootMode.OTA_NONE;
                        central.readCharacteristic(GattUuids.gwIdentifierUuid);
                    }
                }, 100);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);

        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            Log.d(TAG, "onServicesDiscovered. status: " + status + " number of services: " + gatt.getServices().size());
            Log.d(TAG, "onServicesDiscovered. otaMode: " + OtaController.getInstance().rebootMode);

            // Discovery re-arms connectTimer with a callback that only closes the link and sets
            // active. notifyPeripheralConnected stops it, so a metadata chain that never finishes
            // ends in a close; each rediscovery re-arms it again.
            connectTimer.stop();


            connectTimer.setCallback(new TimeoutCallback() {
                @Override
                public void onTimeout(TimeoutTimer t) {
                    Log.d(TAG, "onConnectionStateChange. Connect Timeout.");

                    /** disconnect from gatt */
                    gatt.disconnect();
                    gatt.close();

                    connectTimer.stop();
                    active = true;
                }
            });

            connectTimer.start();

            // When the OTA service is present, the service count decides the mode. With DFU mode
            // in the metadata and no normal reboot pending, exactly 4 services selects
            // OTA_DFU_MODE unless a DFU reboot is underway, and more than 4 forces a cache refresh
            // and rediscovery. Otherwise, fewer than 6 forces a refresh and rediscovery, and
            // exactly 6 clears the OTA mode unless a normal reboot is pending.
            if (gatt.getService(GattUuids.otaServiceUuid) != null && peripheral != null) {
                if (peripheral.getMetadata().isDfuModeActive() && OtaController.getInstance().rebootMode != RebootMode.OTA_NORMAL_REBOOT_MODE) {
                    if(gatt.getServices().size() == 4)
                    {
                        if(OtaController.getInstance().rebootMode != RebootMode.OTA_DFU_REBOOT_MODE){
                            OtaController.getInstance().rebootMode = RebootMode.OTA_DFU_MODE;
                        }
                    }
                    else if(gatt.getServices().size() > 4){
                        refreshGatt(gatt);
                        gatt.discoverServices();
                        return;
                    }

                } else {
                    if (gatt.getServices().size() < 6) {
                        refreshGatt(gatt);
                        gatt.discoverServices();
                        return;
                    }
                    else if(gatt.getServices().size() == 6 && OtaController.getInstance().rebootMode != RebootMode.OTA_NORMAL_REBOOT_MODE){
                        OtaController.getInstance().rebootMode = RebootMode.OTA_NONE;
                    }
                }
            }

            // Per-discovery state is reset so a rediscovery starts the notification sequence over.
            index = 0;
            discoveredUuids = new ArrayList<UUID>();
            notifyCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
            if (status == BluetoothGatt.GATT_SUCCESS) {

                // Only the two DFU modes are handled here. The OTA service table is checked and
                // notify characteristics are collected, but no descriptor write is started in this
                // branch.
                if (OtaController.getInstance().rebootMode != RebootMode.OTA_NONE && OtaController.getInstance().rebootMode != RebootMode.OTA_NORMAL_REBOOT_MODE) {

                    if(OtaController.getInstance().rebootMode == RebootMode.OTA_DFU_MODE || OtaController.getInstance().rebootMode == RebootMode.OTA_DFU_REBOOT_MODE)
                    {
                        // Each Preconditions check throws if a listed service or characteristic is
                        // missing on the device, ending this callback.
                        Preconditions.checkState(GattUuids.getOtaServices().entrySet() != null && GattUuids.getOtaServices().entrySet().size() > 0, "No GATT services defined");

                        for (Map.Entry<UUID, HashMap<UUID, String>> entry : GattUuids.getOtaServices().entrySet()) {

                            Preconditions.checkNotNull(entry.getKey(), "No GATT service UUID can not be null");
                            BluetoothGattService srv = gatt.getService(entry.getKey());

                            /** check discovered service */
                            Preconditions.checkNotNull(srv, "GATT service not available");

                            Preconditions.checkState(entry.getValue().entrySet() != null && entry.getValue().entrySet().size() > 0, "No characteristics in service defined");
                            for (Map.Entry<UUID, String> enChar : entry.getValue().entrySet()) {

                                Preconditions.checkNotNull(enChar.getKey(), "No characteristic UUID can not be null");
                                BluetoothGattCharacteristic crcChar = srv.getCharacteristic(enChar.getKey());

                                /** check discovered characteristic */
                                Preconditions.checkNotNull(crcChar, "Characteristic not available  " + enChar.getKey());
                                discoveredUuids.add(enChar.getKey());

                                //getting all with notify property
                                if ((crcChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0){
                                    notifyCharacteristics.add(crcChar);
                                }

                            }
                        }



                        // In DFU mode the BLE stack is flagged for update and the connection is
                        // announced directly; coming from a DFU reboot, the OTA moves to
                        // OTA_BEGIN.
                        if (OtaController.getInstance().rebootMode == RebootMode.OTA_DFU_MODE) {


                            peripheral.getMetadata().setBleSoftwareUpdateFlag(Metadata.BLESoftwareUpdate.BLE_STACK_UPDATE_REQUIRED);
                            notifyPeripheralConnected();
                        }
                        else if(OtaController.getInstance().rebootMode == RebootMode.OTA_DFU_REBOOT_MODE)
                        {
                            OtaController.getInstance().rebootMode = RebootMode.OTA_DFU_MODE;
                            OtaController.getInstance().changeState(OtaState.OTA_BEGIN);
                        }
                    }





                } else {
                    // Normal mode: every service and characteristic listed in
                    // GattUuids.getAllServices must exist, or a Preconditions check throws.
                    Preconditions.checkState(GattUuids.getAllServices().entrySet() != null && GattUuids.getAllServices().entrySet().size() > 0, "No GATT services defined");

                    for (Map.Entry<UUID, HashMap<UUID, String>> entry : GattUuids.getAllServices().entrySet()) {

                        Preconditions.checkNotNull(entry.getKey(), "No GATT service UUID can not be null");
                        BluetoothGattService srv = gatt.getService(entry.getKey());

                        /** check discovered service */
                        Preconditions.checkNotNull(srv, "GATT service not available");

                        Preconditions.checkState(entry.getValue().entrySet() != null && entry.getValue().entrySet().size() > 0, "No characteristics in service defined");
                        for (Map.Entry<UUID, String> enChar : entry.getValue().entrySet()) {


                            Preconditions.checkNotNull(enChar.getKey(), "No characteristic UUID can not be null");
                            BluetoothGattCharacteristic crcChar = srv.getCharacteristic(enChar.getKey());

                            /** check discovered characteristic */
                            Preconditions.checkNotNull(crcChar, "Characteristic not available  " + enChar.getKey());
                            discoveredUuids.add(enChar.getKey());

                            //getting all with notify property
                            if ((crcChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0){
                                notifyCharacteristics.add(crcChar);
                            }

                        }
                    }

                    // Only the first descriptor write is started here, and onDescriptorWrite
                    // continues the sequence. With no notify characteristics, the metadata chain
                    // starts directly after 100 ms.
                    if(!notifyCharacteristics.isEmpty()){
                        boolean isNotify = (notifyCharacteristics.get(index).getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;
                        enableNotification(notifyCharacteristics.get(index), isNotify);
                        index += 1;
                    }
                    else
                    {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OtaController.getInstance().rebootMode = RebootMode.OTA_NONE;
                                central.readCharacteristic(GattUuids.gwIdentifierUuid);
                            }
                        }, 100);
                    }
                }

            }
        }

    };

    private Semaphore frameTransactionGuard = new Semaphore(1, true);

    /**
     * Returns true once bleFrame holds a complete frame. An empty bleFrame means this chunk starts
     * a frame and carries the header; otherwise the chunk is a continuation passed in full. Null
     * or empty chunks are ignored.
     */
    private boolean receiveChunk(byte[] chunk, BLEFrame bleFrame) throws BLEFrameException {

        if (chunk == null || chunk.length == 0) {
            return false;
        }

        boolean frameComplete = false;

        if (bleFrame.getData() == null || bleFrame.getData().length == 0) {
            //Receive all chunks (data chunks and header)

            Log.d(TAG, "Receive chunk and parse header. Raw: {" + Utils.bytesToHex(chunk) + "}");

            int headerChunkLength = bleFrame.parseHeader(chunk);

            Log.d(TAG, "raw: " + chunk.length + " bleFrame: " + bleFrame.getLength());

            // A chunk as long as the announced payload plus the header bytes plus two more holds
            // the whole frame. Example: a 3-byte header announcing 10 bytes makes a 15-byte chunk
            // complete.
            if (chunk.length == bleFrame.getLength() + headerChunkLength + 2) {
                Log.d(TAG, "Whole packet received in one chunk");

                //Whole packet in one chunk
                bleFrame.parseRawData(chunk);
                frameComplete = true;
            } else {
                Log.d(TAG, "First data chunk received");
                //First data chunk
                frameComplete = bleFrame.parseDataChunks(chunk, chunk.length - headerChunkLength);
            }




        } else {
            //Receive data chunk

            Log.d(TAG, "Data chunk received. Raw: {" + Utils.bytesToHex(chunk) + "}");
            frameComplete = bleFrame.parseDataChunks(chunk, chunk.length);
        }

        Log.d(TAG, "Complete packet received? Complete: " + frameComplete);

        return frameComplete;
    }

    /**
     * A null characteristic means the UUID could not be resolved on the current connection, so the
     * transfer fails with an error instead of writing.
     */
    private void sendNextChunk(BluetoothGattCharacteristic characteristic) {
        //Write next chunk
        if (characteristic == null) {
            //Write failed
            writeBuffer.clear();
            writeOffset = 0;
            writeTimer.stop();
            if (transceiveCallback != null)
                transceiveCallback.onError(new LibraryException("No converter connected", null));
            return;
        }
        //Write first chunk
        writeChunk(characteristic, nextChunk());
    }

    /**
     * Maps the characteristic to its service through GattUuids, then looks both up on the
     * connected device; returns null if the service is unknown or absent. Requires gatt to be set.
     */
    private BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
        UUID serviceUuid = GattUuids.findServiceUuid (uuid);

        if (serviceUuid == null) {
            return null;
        }

        if (gatt.getService(serviceUuid) == null) {
            return null;
        }

        return gatt.getService(serviceUuid).getCharacteristic(uuid);
    }

    /**
     * Enables notifications locally and writes the client configuration descriptor; the write's
     * completion arrives in onDescriptorWrite, which drives the next step. With enable false
     * nothing happens.
     */
    private void enableNotification(BluetoothGattCharacteristic characteristic, boolean enable) {

        if (enable) {

            Preconditions.checkNotNull(gatt, "Bluetooth GATT not initialized");
            gatt.setCharacteristicNotification(characteristic, enable);

            BluetoothGattDescriptor charEnableDescr = characteristic.getDescriptor(GattUuids.clientConfigDescriptorUuid);
            /** check client config descriptor for characteristic */
            Preconditions.checkNotNull(charEnableDescr, "Characteristic client config descriptor not available");

            charEnableDescr.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            boolean ok = gatt.writeDescriptor(charEnableDescr);
            Log.d(TAG, "Write descriptor for characteristic  " + characteristic.getUuid().toString() + ". Notification enabled: " + ok);

        }
    }

    /**
     * Copies the next bytes, up to maxLength, from writeBuffer starting at writeOffset, advances
     * the offset, and returns null once all bytes are sent. maxLength is 55 for firmware 1.0.0 or
     * 1.0.1 and 50 otherwise, so peripheral must be set. Example: 120 bytes at offset 100 give a
     * 20-byte chunk.
     */
    private byte[] nextChunk() {
        int length = writeBuffer.capacity();

        int maxLength;

        if (peripheral.getMetadata().getFwVersion() != null && (peripheral.getMetadata().getFwVersion().equals("1.0.1") || peripheral.getMetadata().getFwVersion().equals("1.0.0"))) {
            maxLength = 55;
        } else {
            maxLength = 50;
        }
        if (writeOffset < length) {
            int chunkLength = length - writeOffset;
            if (chunkLength > maxLength) chunkLength = maxLength;

            ByteBuffer chunk = ByteBuffer.allocate(chunkLength);
            chunk.put(writeBuffer.array(), writeOffset, chunkLength);
            writeOffset += chunkLength;
            return chunk.array();
        }
        return null;
    }

    /**
     * Reached from the MAC read, an NFC tag type notification or DFU-mode discovery; the flag lets
     * only the first of these per connection announce the peripheral and stop the connect timer.
     */
    private void notifyPeripheralConnected() {

        Log.d(TAG, "onDidConnectPeripheral() called: initialMetadataRequest: " + initialMetadataPending);


        if (initialMetadataPending) {
            connectTimer.stop();
            listener._onDidConnectPeripheral(peripheral);
            initialMetadataPending = false;
        }


    }

    public GattConnection(BLECentralController2 central, BLECentralControllerImpl controller) {
        this.central = central;
        this.controller = controller;

    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    /**
     * Writes one chunk with acknowledgement and re-arms the write timer; the completion in
     * onCharacteristicWrite calls back here with the next chunk. A null chunk ends the transfer
     * and reports onComplete.
     */
    public void writeChunk(BluetoothGattCharacteristic characteristic, byte[] chunk) {

        writeTimer.stop();

        writeTimer.setCallback(new TimeoutCallback() {
            @Override
            public void onTimeout(TimeoutTimer t) {
            }
        });
        writeTimer.start();

        if (chunk != null) {
            //Write next chunk

            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

            characteristic.setValue(chunk);

            // Write chunk
            Log.d(TAG, "Write BLE chunk {" + Utils.bytesToHex(chunk) + "}");

            gatt.writeCharacteristic(characteristic);
            return;
        }

        //Write complete
        writeBuffer.clear();
        writeOffset = 0;

        writeTimer.stop();

        if (transceiveCallback != null) transceiveCallback.onComplete();
    }

    public void setPeripheral(BLEPeripheral peripheral) {
        this.peripheral = peripheral;
    }

    /**
     * Only arms the connect timer. On timeout it closes any gatt, clears gatt and peripheral, and
     * reports to both the callback and the controller; service discovery later replaces this
     * timeout callback.
     */
    void connectPeripheral(ConnectCallback cb) {


        connectTimer.stop();

        /**set connection time out timer*/
        connectTimer.setCallback(new TimeoutCallback() {


            @Override
            public void onTimeout(TimeoutTimer t) {
                Log.d(TAG, "connectPeripheral. Connect Timeout.");

                setActive(false);

                if (gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                }
                gatt = null;
                peripheral = null;
                cb.onTimeout();

                controller._onDidDisconnectPeripheral();


            }
        });

        connectTimer.start();
    }

    protected void setListener(BLECentralController2.CentralListener listener) {
        this.listener = listener;
    }

    public void setReconnectMode(ConnectMode mode) {
        this.reconnectMode = mode;
    }


    /**
     * Resolves the characteristic through findCharacteristic and issues the read; the result
     * arrives in onCharacteristicRead.
     */
    public void readCharacteristic(UUID characteristicUuid) {

        GattUuids.findServiceUuid (characteristicUuid);
        BluetoothGattCharacteristic characteristic = findCharacteristic(characteristicUuid);

        gatt.readCharacteristic(characteristic);
    }

    /**
     * Acknowledged transfer: resets the buffer state and sends the first chunk, or fails at once
     * if the characteristic is not found.
     */
    public void writeData(UUID uuid, byte[] data, TransceiveCallback cb) {

        writeDelay = 0;
        transceiveCallback = cb;
        writeBuffer = ByteBuffer.wrap(data);

        writeOffset = 0;

        //Write first chunk
        sendNextChunk(findCharacteristic(uuid));
    }


    /**
     * No-response transfer. The characteristic is resolved before any state changes, so a failed
     * lookup leaves an ongoing transfer's state untouched. The first chunk is written here, and
     * onCharacteristicWrite paces the rest by delay milliseconds.
     */
    public void writeDataWithDelay(UUID uuid, byte[] data, TransceiveCallback cb, int delay) {

        BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);

        if (characteristic == null) {
            cb.onError(new LibraryException("No converter connected", null));
            return;
        }


        writeDelay = delay;
        transceiveCallback = cb;
        writeBuffer = ByteBuffer.wrap(data);

        writeOffset = 0;

        writeTimer.stop();

        writeTimer.setCallback(new TimeoutCallback() {
            @Override
            public void onTimeout(TimeoutTimer t) {
            }
        });
        writeTimer.start();

        byte[] chunk = nextChunk();

        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        characteristic.setValue(chunk);

        // Write chunk
        Log.d(TAG, "Write BLE chunk {" + Utils.bytesToHex(chunk) + "}");

        gatt.writeCharacteristic(characteristic);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public BluetoothGattCallback getGattCallback() {
        return gattCallback;
    }

    /**
     * Notified by connectPeripheral's timer when the connection is not set up in time.
     */
    interface ConnectCallback {
        void onTimeout();
    }

    /**
     * Callbacks for one transfer: onComplete after the last chunk is written, onFrameReceived for
     * the next reassembled frame, and onError on write failure, parse failure or disconnect.
     */
    public interface TransceiveCallback {

        void onFrameReceived(BLEFrame response);

        void onError(Exception exception);

        void onComplete();
    }
}
