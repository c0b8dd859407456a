/*
 * Dialog button handler that opens the system Bluetooth settings screen from the given activity;
 * the dialog and button arguments are not used.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class BluetoothSettingsClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    BluetoothSettingsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }
}
