package ch.evvarix.nfcapp.cloud;

/**
 * Outcome of a report call: the message (the report id on success) or the type of the error.
 */
public final class CloudErrorInfo {

    private final String message;
    private final CloudErrorType errorType;

    public CloudErrorInfo(String message) {
        this(message, null);
    }

    public CloudErrorInfo(String message, CloudErrorType errorType) {
        this.message = message;
        this.errorType = errorType;
    }

    public String getMessage() {
        return message;
    }

    public CloudErrorType getErrorType() {
        return errorType;
    }
}
