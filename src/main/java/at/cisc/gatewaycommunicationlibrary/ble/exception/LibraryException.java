/*
 * Signals library errors as an IOException. forErrorCode turns the numeric codes 1 to 3 into fixed
 * messages and any other code into an unknown error.
 */
package at.cisc.gatewaycommunicationlibrary.ble.exception;

import java.io.IOException;

public class LibraryException extends IOException {
    public static final int NOT_SUPPORTED_TYPE_A = 1;
    public static final int NOT_SUPPORTED_TYPE_B = 2;
    public static final int DISABLE_TRANSPARENT_MODE = 3;

    /**
     * Prefixes the code, so code 2 reads "Handle error in library. Error code = 2 Not supported
     * for Type B tag."; a null message leaves only the prefix and the code.
     */
    LibraryException(String message, int errorCode, byte[] extraData) {
        super(String.format("Handle error in library. Error code = %d %s", errorCode, message == null ? "" : message));
    }

    /**
     * Uses the message exactly as given, with no error-code prefix.
     */
    public LibraryException(String message, byte[] extraData) {
        super(message);
    }

    public static LibraryException forErrorCode(int errorCode, byte[] extraData) {
        switch (errorCode) {
            case NOT_SUPPORTED_TYPE_A:
                return new LibraryException("Not supported for Type A tag.", errorCode, extraData);
            case NOT_SUPPORTED_TYPE_B:
                return new LibraryException("Not supported for Type B tag.", errorCode, extraData);
            case DISABLE_TRANSPARENT_MODE:
                return new LibraryException("We've been waiting for a long time - disable transparent mode.", errorCode, extraData);
            default:
                return new LibraryException("Unknown error.", errorCode, extraData);
        }
    }
}
