// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.acl;

/**
 * Gateway firmware image plus the BLE images of a converter update.
 */
public class GatewaySoftwareBundle {
    private final byte[] firmware;
    private final BLESoftwareBundle bleSoftwareBundle;

    public GatewaySoftwareBundle(byte[] firmware, BLESoftwareBundle bleSoftwareBundle) {
        this.firmware = firmware;
        this.bleSoftwareBundle = bleSoftwareBundle;
    }

    public byte[] getFirmware() {
        return firmware;
    }

    public BLESoftwareBundle getBleSoftwareBundle() {
        return bleSoftwareBundle;
    }
}
