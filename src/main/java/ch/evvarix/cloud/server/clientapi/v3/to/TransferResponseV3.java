package ch.evvarix.cloud.server.clientapi.v3.to;

/**
 * Result of a transfer request: the transfer id and its state, "COMPLETED" when the owner changed
 * at once, "PENDING" while the receiver has to accept.
 */
public class TransferResponseV3 {

    public static final String STATE_COMPLETED = "COMPLETED";
    public static final String STATE_PENDING = "PENDING";

    private String transferId;
    private String state;

    public TransferResponseV3() { /* for deserialization */ }

    public String getTransferId() {
        return transferId;
    }

    public String getState() {
        return state;
    }

    public boolean isCompleted() {
        return STATE_COMPLETED.equals(state);
    }
}
