// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.ble;

import android.bluetooth.BluetoothGatt;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.ScanMode;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The GATT side of the central (LollipopCentralController).
 */
public interface BLECentralController2 {

    void beginScanning(ScanMode scanMode);

    void stopScanning();

    void connectPeripheral(BLEPeripheral peripheral, ConnectMode connectMode);

    void reconnect(BluetoothGatt gatt);

    void disconnectPeripheral();

    void setListener(CentralListener listener);

    void readCharacteristic(UUID uuid);

    /**
     * Writes data to the characteristic; the next frame notified on the data exchange
     * characteristic, or an error, goes to the callback.
     */
    void sendFrame(UUID uuid, byte[] data, FrameCallback callback);

    boolean isConnected();

    void prepareOta();

    interface CentralListener {
        void _onNFCTagTypeChanged(char nfcTagType);

        void _onBatteryLevelChanged(int batteryLevel);

        void _onDidConnectPeripheral(BLEPeripheral peripheral);

        void _onDidDisconnectPeripheral();

        void _onTryToReconnectPeripheral();

        void _onWillConnectPeripheral(BLEPeripheral peripheral);

        void _onDiscoverPeripherals(ArrayList<BLEPeripheral> peripherals, BLEPeripheral bestPeripheral);
    }

    interface FrameCallback {
        void onFrameReceived(BLEFrame frame);

        void onError(Exception exception);
    }
}
