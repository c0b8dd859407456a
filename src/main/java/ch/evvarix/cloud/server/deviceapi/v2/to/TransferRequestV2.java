package ch.evvarix.cloud.server.deviceapi.v2.to;

/**
 * Device-side transfer request (not sent by the app).
 */
public class TransferRequestV2 {

    private String newOwnerId;

    public TransferRequestV2() { /* for deserialization */ }

    public String getNewOwnerId() {
        return newOwnerId;
    }

    public void setNewOwnerId(String newOwnerId) {
        this.newOwnerId = newOwnerId;
    }
}
