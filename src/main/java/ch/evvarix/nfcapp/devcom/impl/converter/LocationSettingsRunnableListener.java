/*
 * Runs the given runnable on a dialog button click; the location-disabled dialog uses it for its
 * switch-to-NFC button.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import android.content.DialogInterface;

final class LocationSettingsRunnableListener implements DialogInterface.OnClickListener {
    final Runnable runnable;

    LocationSettingsRunnableListener(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.runnable.run();
    }
}
