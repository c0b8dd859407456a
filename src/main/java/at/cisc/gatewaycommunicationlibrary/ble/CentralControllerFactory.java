/*
 * Checks that the device can act as a BLE central before building one. A Bluetooth adapter must
 * exist and be enabled, and at least one of the GPS or network location providers must be on;
 * otherwise a BLELinkException with a distinct code is thrown. It then returns the pre-Lollipop or
 * the Lollipop controller for the running API level, passing both the same context and controller
 * implementation.
 */
package at.cisc.gatewaycommunicationlibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import at.cisc.gatewaycommunicationlibrary.acl.exception.BLELinkException;
import at.cisc.gatewaycommunicationlibrary.ble.impl.BLECentralControllerImpl;

public class CentralControllerFactory {
    public static BLECentralController2 createController(Context context, BLECentralControllerImpl controllerImpl) throws BLELinkException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Code 5 is also what LollipopCentralController.checkBleFeature throws when the BLE system
        // feature is missing.
        if (adapter == null) throw BLELinkException.forErrorCode(5);
        if (!adapter.isEnabled()) throw BLELinkException.forErrorCode(3);

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        // A provider query that throws counts as disabled, so only the combined check below
        // decides whether to fail.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gpsEnabled && !networkEnabled) {
            throw BLELinkException.forErrorCode(4);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new PreLollipopCentralController(context, controllerImpl);
        } else {
            return new LollipopCentralController(context, controllerImpl);
        }
    }
}
