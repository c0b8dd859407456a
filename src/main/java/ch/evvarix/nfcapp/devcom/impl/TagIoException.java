/*
 * Base IOException for tag communication failures. Its constructors take a reason, a reason plus a
 * cause, or only a wrapped cause.
 */
package ch.evvarix.nfcapp.devcom.impl;

import java.io.IOException;

public class TagIoException extends IOException {
    public TagIoException(String reason) {
        super(reason);
    }

    public TagIoException(String reason, Throwable exception) {
        super(reason, exception);
    }

    public TagIoException(Throwable cause) {
        super(cause);
    }
}
