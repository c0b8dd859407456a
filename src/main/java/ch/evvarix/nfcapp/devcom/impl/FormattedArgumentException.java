/*
 * IllegalArgumentException whose message is built with String.format, so callers pass a format
 * pattern and its arguments instead of a finished string.
 */
package ch.evvarix.nfcapp.devcom.impl;

public final class FormattedArgumentException extends IllegalArgumentException {

    public FormattedArgumentException(String format, Object... args) {
        super(formatMessage(format, args));
    }

    private static String formatMessage(String format, Object[] args) {
        return String.format(format, args);
    }
}
