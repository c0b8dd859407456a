/*
 * A checked exception with a message and an optional cause; it keeps no state of its own.
 */
package ch.evvarix.nfcapp.devcom.impl;

public class MpException extends Exception {
    public MpException(String msg) {
        super(msg);
    }

    public MpException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
