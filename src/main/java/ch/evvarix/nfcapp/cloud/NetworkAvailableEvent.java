package ch.evvarix.nfcapp.cloud;

/**
 * Posted on the bus when the network comes or goes.
 */
public final class NetworkAvailableEvent {

    private final boolean connected;

    public NetworkAvailableEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
