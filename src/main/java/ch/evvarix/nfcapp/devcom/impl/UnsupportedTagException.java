/*
 * IOException that the unsupported-tag session throws for each of its read, write and MP calls.
 */
package ch.evvarix.nfcapp.devcom.impl;

import java.io.IOException;

public class UnsupportedTagException extends IOException {
    public UnsupportedTagException(String message) {
        super(message);
    }
}
