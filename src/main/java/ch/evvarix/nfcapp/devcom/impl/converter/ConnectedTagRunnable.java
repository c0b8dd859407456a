/*
 * Hands a newly read tag to the device-communication layer; readTagUuid posts it through
 * runOnUiThread after the tag has been set.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

final class ConnectedTagRunnable implements Runnable {
    final NfcCommunicationCallback callback;
    final BleConverterPeripheral converter;

    ConnectedTagRunnable(NfcCommunicationCallback nfcCommunicationCallback, BleConverterPeripheral bleConverterPeripheral) {
        this.callback = nfcCommunicationCallback;
        this.converter = bleConverterPeripheral;
    }

    @Override
    public final void run() {
        this.callback.connection.nfcComm.onTagDiscovered(this.converter);
    }
}
