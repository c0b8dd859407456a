/*
 * Restarts NFC on the converter after a BLE communication failure while reading a tag UUID.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

final class RestartOnBleError implements Runnable {
    final NfcCommunicationCallback callback;

    RestartOnBleError(NfcCommunicationCallback nfcCommunicationCallback) {
        this.callback = nfcCommunicationCallback;
    }

    @Override
    public final void run() {
        this.callback.connection.restartNfc();
    }
}
