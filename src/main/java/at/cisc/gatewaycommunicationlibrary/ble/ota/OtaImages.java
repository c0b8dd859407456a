/*
 * Holds the three update images handed to the OTA controller, along with the enums for its image
 * targets, update types, states and reboot modes.
 */
package at.cisc.gatewaycommunicationlibrary.ble.ota;

public class OtaImages {
    private final byte[] appImage;
    private final byte[] gwFirmware;
    private final byte[] stackImage;

    /**
     * Arguments come in the order stack, app, then gateway firmware, which differs from the field
     * order; the arrays are stored as passed, not copied.
     */
    public OtaImages(byte[] stackImage, byte[] appImage, byte[] firmware) {
        this.appImage = appImage;
        this.gwFirmware = firmware;
        this.stackImage = stackImage;
    }

    public byte[] getAppImage() {
        return this.appImage;
    }
    public byte[] getGwFirmware() {
        return this.gwFirmware;
    }
    public byte[] getStackImage() {
        return this.stackImage;
    }

    /**
     * The constructors discard the integer passed to each enum constant, so only the constant
     * itself matters to callers.
     */
    public enum UpdateType {
        OTA_COMPLETE_SOFTWARE_UPDATE (1),
        OTA_BLE_SOFTWARE_UPDATE (2),
        OTA_FW_UPDATE(3);

        UpdateType(int i) {

        }
    }
    public enum ImageTarget {
        OTA_BLE_STACK(1),
        OTA_BLE_APP(2),
        OTA_GW_FW(3);

        ImageTarget(int i) {
        }
    }
    /**
     * OTA_CONNECT and OTA_FIND_SERICES_CHARS trigger no action in the controller's changeState.
     */
    public enum OtaState {
        OTA_INIT(1),
        OTA_CONNECT(2),
        OTA_FIND_SERICES_CHARS(3),
        OTA_BEGIN(4),
        OTA_UPLOAD(5),
        OTA_DONE(6),
        OTA_NEXT(7),
        OTA_END(8);

        OtaState(int i) {
        }
    }

    public enum RebootMode {

        OTA_NONE(1),
        OTA_DFU_MODE(2),
        OTA_DFU_REBOOT_MODE(3),
        OTA_BOOT_DFU(4),
        OTA_NORMAL_REBOOT_MODE(5);


        RebootMode(int i) {
        }
    }
}
