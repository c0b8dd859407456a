/*
 * Checked exception whose message is formatted with String.format, with an optional cause as the
 * first argument.
 */
package ch.evvarix.nfcapp.profile;

public class ProfileException extends Exception {
    public ProfileException(String message, Object... args) {
        super(String.format(message, args));
    }

    public ProfileException(Throwable e, String message, Object... args) {
        super(String.format(message, args), e);
    }
}
