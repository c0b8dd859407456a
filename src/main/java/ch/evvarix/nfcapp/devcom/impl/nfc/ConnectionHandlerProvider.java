/*
 * Chooses reader mode for Samsung devices on Android Oreo and foreground dispatch otherwise; the
 * Samsung check alone decides whether the handler restarts itself every 50 seconds.
 */
package ch.evvarix.nfcapp.devcom.impl.nfc;

import android.app.Activity;

import ch.evvarix.nfcapp.application.DeviceChecks;

import org.jetbrains.annotations.NotNull;

public final class ConnectionHandlerProvider {

    @NotNull
    public ConnectionHandler createHandler(@NotNull Activity activity) {
        if (DeviceChecks.INSTANCE.isSamsung() && DeviceChecks.INSTANCE.isAndroidOreo()) {
            return new ReaderModeHandler(activity, DeviceChecks.INSTANCE.isSamsung());
        } else {
            return new DispatchModeHandler(activity, DeviceChecks.INSTANCE.isSamsung());
        }
    }

}
