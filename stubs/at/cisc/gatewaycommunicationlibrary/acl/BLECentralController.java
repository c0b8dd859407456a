// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.acl;

import android.app.Activity;

import at.cisc.gatewaycommunicationlibrary.acl.exception.BLELinkException;

import java.util.ArrayList;

/**
 * The app's entry to the library: scans for converters, connects one and reports what happens
 * through the registered callbacks.
 */
public interface BLECentralController {

    void attachTo(Activity activity) throws BLELinkException;

    void beginScanning(ScanMode scanMode);

    void stopScanningForDevice();

    void tryToConnectPeripheral(BLEPeripheral peripheral);

    void disconnectPeripheral();

    void registerConnectionCallback(BluetoothLEConnectionCallback callback);

    void registerCommunicationCallback(BluetoothLECommunicationCallback callback);

    interface BluetoothLEConnectionCallback {
        void onDidConnectPeripheral(BLEPeripheral peripheral);

        void onDidDisconnectPeripheral();

        void onTryToReconnectPeripheral();

        void onDiscoverPeripherals(ArrayList<BLEPeripheral> peripherals, BLEPeripheral bestPeripheral);

        void onWillConnectPeripheral(BLEPeripheral peripheral);
    }

    interface BluetoothLECommunicationCallback {
        void onNFCTagTypeChanged(char nfcTagType);

        void onBatteryLevelChanged(int batteryLevel);
    }
}
