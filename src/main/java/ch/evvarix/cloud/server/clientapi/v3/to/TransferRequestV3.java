package ch.evvarix.cloud.server.clientapi.v3.to;

/**
 * Asks the cloud to hand a device over to another owner (user or group id).
 */
public class TransferRequestV3 {

    private String newOwner;
    private boolean withData;
    private boolean accept;

    TransferRequestV3() { /* for deserialization */ }

    public TransferRequestV3(final String newOwner, final boolean withData, final boolean accept) {
        this.newOwner = newOwner;
        this.withData = withData;
        this.accept = accept;
    }

    public String getNewOwner() {
        return newOwner;
    }

    public boolean isWithData() {
        return withData;
    }

    public boolean isAccept() {
        return accept;
    }
}
