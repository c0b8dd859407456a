package ch.evvarix.nfcapp.cloud;

/**
 * An authentication failure (401/403 or a failed token request); the error code may be null.
 */
public class CloudOptionalErrorException extends CloudException {

    public CloudOptionalErrorException(String message) {
        super(message);
    }

    public CloudOptionalErrorException(String message, Integer errorCode) {
        super(message, errorCode);
    }
}
