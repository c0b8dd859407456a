package ch.evvarix.nfcapp.cloud;

/**
 * Base of all cloud failures. Unchecked, so callers may catch it around calls that declare nothing.
 */
public class CloudException extends RuntimeException {

    private final Integer errorCode;

    public CloudException(String message) {
        this(message, null);
    }

    public CloudException(String message, Integer errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public Integer getErrorCode() {
        return errorCode;
    }
}
