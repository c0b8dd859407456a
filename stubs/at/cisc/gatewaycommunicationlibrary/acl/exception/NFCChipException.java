// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.acl.exception;

import java.io.IOException;

/**
 * The NFC chip of the device on the converter reported an error; 23 means uninitialised EEPROM.
 */
public class NFCChipException extends IOException {
    private final byte errorCode;

    public NFCChipException(byte errorCode) {
        super("NFC chip error " + (errorCode & 0xFF));
        this.errorCode = errorCode;
    }

    public byte getErrorCode() {
        return errorCode;
    }
}
