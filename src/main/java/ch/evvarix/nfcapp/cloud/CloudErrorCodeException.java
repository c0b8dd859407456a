package ch.evvarix.nfcapp.cloud;

/**
 * A failure that carries the HTTP status (or 499 for a timeout) as its error code.
 */
public class CloudErrorCodeException extends CloudException {

    public CloudErrorCodeException(int errorCode, String message) {
        super(message, errorCode);
    }
}
