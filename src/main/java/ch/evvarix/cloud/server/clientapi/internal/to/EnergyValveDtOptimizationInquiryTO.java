/*
 * Carries a device id and an automatic flag as a mutable request object; both fields start null
 * and change only through the setters.
 */
package ch.evvarix.cloud.server.clientapi.internal.to;

public class EnergyValveDtOptimizationInquiryTO {

    private String deviceId;

    private Boolean automatic;

    public String getDeviceId() {
        return deviceId;
    }

    public Boolean isAutomatic() {
        return automatic;
    }

    public void setAutomatic(Boolean automatic) {
        this.automatic = automatic;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

}
