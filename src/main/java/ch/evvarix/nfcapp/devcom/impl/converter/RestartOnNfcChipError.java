/*
 * Restarts NFC on the converter after an NFC chip exception while reading a tag UUID.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

final class RestartOnNfcChipError implements Runnable {
    final NfcCommunicationCallback callback;

    RestartOnNfcChipError(NfcCommunicationCallback nfcCommunicationCallback) {
        this.callback = nfcCommunicationCallback;
    }

    @Override
    public final void run() {
        this.callback.connection.restartNfc();
    }
}
