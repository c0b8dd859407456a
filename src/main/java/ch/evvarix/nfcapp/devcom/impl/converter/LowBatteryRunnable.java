/*
 * Calls stop on whichever connection listener is current when it runs; it is posted once per
 * connection request for a low, non-charging battery.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

final class LowBatteryRunnable implements Runnable {
    final NfcCommunicationCallback callback;

    LowBatteryRunnable(NfcCommunicationCallback nfcCommunicationCallback) {
        this.callback = nfcCommunicationCallback;
    }

    @Override
    public final void run() {
        this.callback.connection.getConnectionListener().stop();
    }
}
