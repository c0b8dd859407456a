/*
 * Unchecked exception that carries the reason for a logout, built either around another exception
 * or from a plain message.
 */
package ch.evvarix.nfcapp.cloud.auth0;

public final class LogoutException extends RuntimeException {

    public LogoutException(Exception cause) {
        super(cause);
    }

    public LogoutException(String message) {
        super(message);
    }
}
