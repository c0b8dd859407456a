/*
 * Checked exception that carries a plain message and no cause.
 */
package ch.evvarix.nfcapp.profile;

public final class InvalidProfileException extends Exception {

    public InvalidProfileException(String s) {
        super(s);
    }

}
