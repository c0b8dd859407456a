// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.acl;

/**
 * What is known of a converter from its advertisement and its metadata characteristics.
 */
public class Metadata {
    private int batteryLevel;
    private boolean battCharging;
    private char nfcTagType;
    private String macAddress;
    private String identifier;
    private String fwVersion;
    private String bleStackVersion;
    private String bleAppVersion;
    private GatewayFirmwareUpdate gatewayFirmwareUpdateFlag;
    private BLESoftwareUpdate bleSoftwareUpdateFlag;
    private boolean dfuModeActive;
    private int bleLinkRSSI;

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public boolean isBattCharging() {
        return battCharging;
    }

    public void setBattCharging(boolean battCharging) {
        this.battCharging = battCharging;
    }

    public void setNfcTagType(char nfcTagType) {
        this.nfcTagType = nfcTagType;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setBleStackVersion(String bleStackVersion) {
        this.bleStackVersion = bleStackVersion;
    }

    public void setBleAppVersion(String bleAppVersion) {
        this.bleAppVersion = bleAppVersion;
    }

    public GatewayFirmwareUpdate getGatewayFirmwareUpdateFlag() {
        return gatewayFirmwareUpdateFlag;
    }

    public void setGatewayFirmwareUpdateFlag(GatewayFirmwareUpdate gatewayFirmwareUpdateFlag) {
        this.gatewayFirmwareUpdateFlag = gatewayFirmwareUpdateFlag;
    }

    public BLESoftwareUpdate getBleSoftwareUpdateFlag() {
        return bleSoftwareUpdateFlag;
    }

    public void setBleSoftwareUpdateFlag(BLESoftwareUpdate bleSoftwareUpdateFlag) {
        this.bleSoftwareUpdateFlag = bleSoftwareUpdateFlag;
    }

    public boolean isDfuModeActive() {
        return dfuModeActive;
    }

    public void setDfuModeActive(boolean dfuModeActive) {
        this.dfuModeActive = dfuModeActive;
    }

    public void setBleLinkRSSI(int bleLinkRSSI) {
        this.bleLinkRSSI = bleLinkRSSI;
    }

    @Override
    public String toString() {
        return "Metadata{batteryLevel=" + batteryLevel + ", charging=" + battCharging + ", nfcTagType=" + nfcTagType
                + ", mac=" + macAddress + ", identifier=" + identifier + ", fw=" + fwVersion + ", ble=" + bleStackVersion
                + "," + bleAppVersion + ", dfu=" + dfuModeActive + ", rssi=" + bleLinkRSSI + "}";
    }

    public enum GatewayFirmwareUpdate {
        NO_FIRMWARE_UPDATE_REQUIRED,
        FIRMWARE_UPDATE_REQUIRED
    }

    public enum BLESoftwareUpdate {
        NO_BLE_UPDATE_REQUIRED,
        BLE_APP_UPDATE_REQUIRED,
        BLE_STACK_UPDATE_REQUIRED
    }
}
