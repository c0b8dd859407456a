/*
 * Checks the three conditions the Bluetooth converter needs on the phone: Bluetooth switched on, a
 * location permission granted and a location provider enabled. isBleReady reports all three at
 * once. checkRequirements tests them in that same order and shows a dialog only for the first one
 * that fails. Each dialog offers a way to fix the condition or to run the caller's runnable that
 * switches to NFC.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ch.evvarix.nfcapp.resources.LicenseStateStrings;
import ch.ergon.android.util.AppLog;

public final class BleRequirementsChecker {
    private static final AppLog.TaggedLogger LOG = new AppLog.TaggedLogger(BleRequirementsChecker.class);
    private final Context context;
    private final LocationManager locationManager;
    private final BluetoothAdapter bluetoothAdapter;

    public BleRequirementsChecker(Context context, LocationManager locationManager, BluetoothAdapter bluetoothAdapter) {
        this.context = context;
        this.locationManager = locationManager;
        this.bluetoothAdapter = bluetoothAdapter;
    }

    /**
     * Example: on API 28 with only coarse location granted the result is true; on API 29 or later
     * the same grant gives false, while a fine location grant counts on every level.
     */
    private boolean hasLocationPermission() {
        // On API 28 and below, coarse location is enough. Above that, only fine location counts.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            return true;
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isBluetoothEnabled() {
        // A null adapter counts as disabled.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    private boolean isLocationEnabled() {
        // Either GPS or network location is enough; a null manager counts as disabled.
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Only reports the state; it shows no dialog, so call checkRequirements to prompt the user.
     */
    public boolean isBleReady() {
        return isBluetoothEnabled() && hasLocationPermission() && isLocationEnabled();
    }

    private void requestFineLocationPermission(Activity activity) {
        LOG.debug("requesting permission to access fine location");
        // Asks for fine location on every API level, which satisfies hasLocationPermission
        // everywhere; request code 0 is what the activity receives in its permission result
        // callback.
        ActivityCompat.requestPermissions(activity, new String [] { Manifest.permission.ACCESS_FINE_LOCATION }, 0);
    }

    /**
     * Not cancelable, so the user must choose between opening the Bluetooth settings and switching
     * to NFC.
     */
    private void showBluetoothDisabledDialog(final Activity activity, Runnable switchToNfcRunnable) {
        new AlertDialog.Builder(activity)
                .setTitle(LicenseStateStrings.BLUETOOTH_DISABLED_TITLE)
                .setMessage(LicenseStateStrings.BLUETOOTH_DISABLED_MESSAGE)
                .setPositiveButton(LicenseStateStrings.POSITIVE_BUTTON, new BluetoothSettingsClickListener(activity))
                .setNegativeButton(LicenseStateStrings.SWITCH_TO_NFC_BUTTON, new BluetoothDialogRunnableListener(switchToNfcRunnable))
                .setCancelable(false)
                .show();
    }

    /**
     * Cancelable, so dismissing it leaves the permission missing and runs neither action; the
     * positive button starts the system permission request.
     */
    private void showLocationPermissionDialog(final Activity activity, Runnable switchToNfcRunnable) {
        new AlertDialog.Builder(activity)
                .setTitle(LicenseStateStrings.LOCATION_TITLE)
                .setMessage(LicenseStateStrings.LOCATION_PERMISSION_MESSAGE)
                .setPositiveButton(LicenseStateStrings.POSITIVE_BUTTON, new LocationDialogRunnableListener(() -> requestFineLocationPermission(activity)))
                .setNegativeButton(LicenseStateStrings.SWITCH_TO_NFC_BUTTON, new LocationDialogRunnableListener(switchToNfcRunnable))
                .setCancelable(true)
                .show();
    }

    /**
     * Not cancelable; the positive button opens the location source settings and the negative one
     * runs the NFC switch.
     */
    private void showLocationDisabledDialog(final Activity activity, Runnable switchToNfcRunnable) {
        new AlertDialog.Builder(activity)
                .setTitle(LicenseStateStrings.LOCATION_TITLE)
                .setMessage(LicenseStateStrings.LOCATION_DISABLED_MESSAGE)
                .setPositiveButton(LicenseStateStrings.POSITIVE_BUTTON, new LocationSettingsClickListener(activity))
                .setNegativeButton(LicenseStateStrings.SWITCH_TO_NFC_BUTTON, new LocationSettingsRunnableListener(switchToNfcRunnable))
                .setCancelable(false)
                .show();
    }

    /**
     * Shows at most one dialog per call; after the user fixes one condition the caller must call
     * again to reach the next one. Nothing reports back to the caller when all conditions are met.
     */
    public void checkRequirements(Activity activity, Runnable switchToNfcRunnable) {
        if (!isBluetoothEnabled()) {
            LOG.debug("Bluetooth is disabled on device. Showing dialog.");
            showBluetoothDisabledDialog(activity, switchToNfcRunnable);
        } else if (!hasLocationPermission()) {
            LOG.debug("App does not have permission to access location. Showing permission request dialog.");
            showLocationPermissionDialog(activity, switchToNfcRunnable);
        } else if (!isLocationEnabled()) {
            LOG.debug("Location services are disabled on device. Showing dialog.");
            showLocationDisabledDialog(activity, switchToNfcRunnable);
        } else {
            LOG.debug("Not showing any dialog becaus all requirements for using bluetooth converter are met.");
        }
    }
}
