package ch.evvarix.nfcapp.devcom.impl.ams;

import java.io.IOException;

/**
 * AMS specific protocol errors during communication with a device.
 */
public final class AmsProtocolException extends IOException {

    /**
     * Construct exception to be thrown with details on protocol violation.
     * @param formatString format string (see {@link String#format(String, Object...) String.format}) describing the protocol violation.
     * @param args Arguments referenced by the format specifiers in the format string.
     */
    public AmsProtocolException(String formatString, Object... args) {
        // A format string that does not match its arguments throws IllegalFormatException here, so
        // no AmsProtocolException is created.
        super("AMS protocol error: " + String.format(formatString, args));
    }
}
