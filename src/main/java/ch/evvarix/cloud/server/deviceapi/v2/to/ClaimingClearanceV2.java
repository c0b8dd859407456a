/*
 * Holds one code string, which is null until it is set by the setter or by deserialization.
 */
package ch.evvarix.cloud.server.deviceapi.v2.to;

/**
 * A claiming code.
 */
public class ClaimingClearanceV2 {

    private String code;

    public ClaimingClearanceV2() { /* for deserialization */ }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
