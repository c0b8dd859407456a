// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.acl.exception;

import java.io.IOException;

/**
 * The converter did not answer, or the Bluetooth link failed during a request.
 */
public class BLECommunicationException extends IOException {
    public BLECommunicationException(String message) {
        super(message);
    }

    public BLECommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
