/*
 * Dialog button handler that runs the given runnable on each click and ignores which dialog or
 * button fired it.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import android.content.DialogInterface;

final class LocationDialogRunnableListener implements DialogInterface.OnClickListener {
    final Runnable runnable;

    LocationDialogRunnableListener(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.runnable.run();
    }
}
