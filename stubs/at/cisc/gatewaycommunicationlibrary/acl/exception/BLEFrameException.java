// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.acl.exception;

import java.io.IOException;

/**
 * A frame received from the converter is malformed.
 */
public class BLEFrameException extends IOException {
    public BLEFrameException(String message) {
        super(message);
    }

    public BLEFrameException(String message, Throwable cause) {
        super(message, cause);
    }
}
