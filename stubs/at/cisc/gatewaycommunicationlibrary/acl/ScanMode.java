// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.acl;

/**
 * How the central scans. SELECTION reports lists for the user to pick from; APPROXIMATION and
 * FIELD_TEST propose the converter whose RSSI is above the threshold.
 */
public enum ScanMode {
    SELECTION(-127),
    APPROXIMATION(-60),
    FIELD_TEST(-90);

    private final int rssiThreshold;

    ScanMode(int rssiThreshold) {
        this.rssiThreshold = rssiThreshold;
    }

    public int getRssiThreshold() {
        return rssiThreshold;
    }
}
