// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.ble.impl;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import at.cisc.gatewaycommunicationlibrary.acl.BLECentralController;
import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.ScanMode;
import at.cisc.gatewaycommunicationlibrary.acl.exception.BLELinkException;
import at.cisc.gatewaycommunicationlibrary.ble.BLECentralController2;
import at.cisc.gatewaycommunicationlibrary.ble.CentralControllerFactory;
import at.cisc.gatewaycommunicationlibrary.ble.ConnectMode;
import at.cisc.gatewaycommunicationlibrary.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton behind {@link BLECentralController}: creates the GATT central on the first attach and
 * hands its events to every registered callback.
 */
public class BLECentralControllerImpl implements BLECentralController, BLECentralController2.CentralListener {
    private static final String TAG = "BLECentralController";
    private static final BLECentralControllerImpl instance = new BLECentralControllerImpl();

    private final List<BluetoothLEConnectionCallback> connectionCallbacks = new CopyOnWriteArrayList<>();
    private final List<BluetoothLECommunicationCallback> communicationCallbacks = new CopyOnWriteArrayList<>();
    private volatile BLECentralController2 controller;

    private BLECentralControllerImpl() {
    }

    public static BLECentralControllerImpl getInstance() {
        return instance;
    }

    /**
     * The central created by attachTo, or null before.
     */
    public BLECentralController2 getController() {
        return controller;
    }

    @Override
    public synchronized void attachTo(Activity activity) throws BLELinkException {
        if (controller == null) {
            BLECentralController2 created = CentralControllerFactory.createController(activity.getApplicationContext(), this);
            created.setListener(this);
            controller = created;
        }
    }

    @Override
    public void beginScanning(ScanMode scanMode) {
        controller.beginScanning(scanMode);
    }

    @Override
    public void stopScanningForDevice() {
        controller.stopScanning();
    }

    @Override
    public void tryToConnectPeripheral(BLEPeripheral peripheral) {
        controller.connectPeripheral(peripheral, ConnectMode.NO_AUTO_RECONNECT_MODE);
    }

    @Override
    public void disconnectPeripheral() {
        controller.disconnectPeripheral();
    }

    @Override
    public void registerConnectionCallback(BluetoothLEConnectionCallback callback) {
        connectionCallbacks.add(callback);
    }

    @Override
    public void registerCommunicationCallback(BluetoothLECommunicationCallback callback) {
        communicationCallbacks.add(callback);
    }

    /**
     * Characteristics outside the metadata chain; the converter defines none the app reads.
     */
    public void onReadCharacteristic(BluetoothGattCharacteristic characteristic) {
        Log.d(TAG, "Read " + characteristic.getUuid() + ": " + Utils.bytesToHex(characteristic.getValue()));
    }

    @Override
    public void _onNFCTagTypeChanged(char nfcTagType) {
        for (BluetoothLECommunicationCallback callback : communicationCallbacks) {
            callback.onNFCTagTypeChanged(nfcTagType);
        }
    }

    @Override
    public void _onBatteryLevelChanged(int batteryLevel) {
        for (BluetoothLECommunicationCallback callback : communicationCallbacks) {
            callback.onBatteryLevelChanged(batteryLevel);
        }
    }

    @Override
    public void _onDidConnectPeripheral(BLEPeripheral peripheral) {
        for (BluetoothLEConnectionCallback callback : connectionCallbacks) {
            callback.onDidConnectPeripheral(peripheral);
        }
    }

    @Override
    public void _onDidDisconnectPeripheral() {
        // The link is gone: a GATT the connection only closed is dropped too, so the next connect
        // opens a new one instead of finding one still set.
        controller.disconnectPeripheral();
        for (BluetoothLEConnectionCallback callback : connectionCallbacks) {
            callback.onDidDisconnectPeripheral();
        }
    }

    @Override
    public void _onTryToReconnectPeripheral() {
        for (BluetoothLEConnectionCallback callback : connectionCallbacks) {
            callback.onTryToReconnectPeripheral();
        }
    }

    @Override
    public void _onWillConnectPeripheral(BLEPeripheral peripheral) {
        for (BluetoothLEConnectionCallback callback : connectionCallbacks) {
            callback.onWillConnectPeripheral(peripheral);
        }
    }

    @Override
    public void _onDiscoverPeripherals(ArrayList<BLEPeripheral> peripherals, BLEPeripheral bestPeripheral) {
        for (BluetoothLEConnectionCallback callback : connectionCallbacks) {
            callback.onDiscoverPeripherals(peripherals, bestPeripheral);
        }
    }
}
