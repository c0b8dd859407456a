package ch.evvarix.cloud.server.deviceapi.v2.to;

/**
 * Asks for a claiming code valid for the given minutes.
 */
public class ClaimingClearanceRequestV2 {

    private int validForMinutes;

    public ClaimingClearanceRequestV2() { /* for deserialization */ }

    public int getValidForMinutes() {
        return validForMinutes;
    }

    public void setValidForMinutes(int validForMinutes) {
        this.validForMinutes = validForMinutes;
    }
}
