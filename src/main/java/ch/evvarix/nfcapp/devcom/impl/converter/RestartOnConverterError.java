/*
 * Restarts NFC on the converter after a converter exception while reading a tag UUID.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

final class RestartOnConverterError implements Runnable {
    final NfcCommunicationCallback callback;

    RestartOnConverterError(NfcCommunicationCallback nfcCommunicationCallback) {
        this.callback = nfcCommunicationCallback;
    }

    @Override
    public final void run() {
        this.callback.connection.restartNfc();
    }
}
