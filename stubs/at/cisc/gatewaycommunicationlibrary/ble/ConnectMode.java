// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.ble;

/**
 * NO_AUTO_RECONNECT_MODE tears the link down when it drops; NORMAL_MODE reconnects.
 */
public enum ConnectMode {
    NO_AUTO_RECONNECT_MODE,
    NORMAL_MODE
}
