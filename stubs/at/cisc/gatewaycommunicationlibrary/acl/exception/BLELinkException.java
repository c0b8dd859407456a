// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.acl.exception;

/**
 * The Bluetooth link cannot be set up. Codes: 3 Bluetooth off, 4 no location provider, 5 no
 * adapter or no BLE.
 */
public class BLELinkException extends Exception {
    public static final int BLUETOOTH_DISABLED = 3;
    public static final int LOCATION_DISABLED = 4;
    public static final int BLE_NOT_SUPPORTED = 5;

    private final int errorCode;

    public BLELinkException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public static BLELinkException forErrorCode(int errorCode) {
        switch (errorCode) {
            case BLUETOOTH_DISABLED:
                return new BLELinkException("Bluetooth is disabled", errorCode);
            case LOCATION_DISABLED:
                return new BLELinkException("No location provider is enabled", errorCode);
            case BLE_NOT_SUPPORTED:
                return new BLELinkException("Bluetooth LE is not supported", errorCode);
            default:
                return new BLELinkException("Bluetooth link error " + errorCode, errorCode);
        }
    }

    public int getErrorCode() {
        return errorCode;
    }
}
