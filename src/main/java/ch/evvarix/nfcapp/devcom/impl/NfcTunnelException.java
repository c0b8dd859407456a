/*
 * MpException used when tunneling MP commands over NFC fails, wrapping the underlying cause.
 */
package ch.evvarix.nfcapp.devcom.impl;

public final class NfcTunnelException extends MpException {

    public NfcTunnelException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
