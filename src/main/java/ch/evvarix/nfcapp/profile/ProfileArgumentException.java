/*
 * Unchecked argument exception whose message is built with String.format from a pattern and
 * arguments.
 */
package ch.evvarix.nfcapp.profile;

public class ProfileArgumentException extends IllegalArgumentException {
    public ProfileArgumentException(String message, Object... args) {
        super(String.format(message, args));
    }
}
