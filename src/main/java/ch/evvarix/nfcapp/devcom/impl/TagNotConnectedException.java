/*
 * TagIoException raised when a tag is absent, lost or not connected, so callers can tell it apart
 * from other IO errors.
 */
package ch.evvarix.nfcapp.devcom.impl;

public final class TagNotConnectedException extends TagIoException {
    public TagNotConnectedException(String reason) {
        super(reason);
    }

    public TagNotConnectedException(String reason, Throwable exception) {
        super(reason, exception);
    }
}
