// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.acl;

/**
 * BLE stack and BLE app images of a converter update; an image not needed is null.
 */
public class BLESoftwareBundle {
    private final byte[] stack;
    private final byte[] app;

    public BLESoftwareBundle(byte[] stack, byte[] app) {
        this.stack = stack;
        this.app = app;
    }

    public byte[] getStack() {
        return stack;
    }

    public byte[] getApp() {
        return app;
    }
}
