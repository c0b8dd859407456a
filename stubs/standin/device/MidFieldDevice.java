package standin.device;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in MID field device: a heat meter with a MID sensor, on the chip of {@link NtagFieldDevice}
 * with device header version (DHV) 6 and one data block of data version (DDV) 0x290040. It matches
 * the external profile stubs/standin/profiles/PROFILE_DDV_06_290040 (a profile name that gives the
 * app a brokered MID sensor). The block header is 8 bytes, so profile address n is the n-th byte of
 * the block data.
 * <p>
 * Profile addresses: 4 serial number (7), 11 device type (8), 19 NFC chip id (the chip's UID, 7),
 * 26 error status, 27 write sequence number, 28 powered state (2 = powered), 29
 * SelectNfcAccessType (0), 32 MID device (1), 33 MID lock, 34 activate MID, 35 meter address, 36
 * commissioning time (u32, seconds), 40 sensor serial number (12), 52 SIC (12), 64 installation
 * name (12), 76 and 77 the sensor's error states; 80 data bytes, then the CRC.
 * <p>
 * A MID activation is confirmed on the device itself: {@link #confirmMidActivation()} sets the MID
 * lock once the app has written "activate".
 */
public class MidFieldDevice extends NtagFieldDevice {

    public static final int DHV = 6;
    public static final int DDV = 0x290040;
    /** 8 header bytes, 80 data bytes, 4 CRC bytes. */
    public static final int BLOCK_SIZE = 92;

    private static final int MID_LOCK = 33;
    private static final int MID_ACTIVATE = 34;
    private static final int SIC = 52;

    public MidFieldDevice(byte[] uid) {
        super(uid, DHV, DDV, BLOCK_SIZE);
        setValue(11, "MID-H1  ".getBytes(StandardCharsets.US_ASCII));
        setValue(19, uid);
        // no error, write sequence 0, powered, access type 0; a MID device, not locked
        setValue(26, new byte[]{0x00, 0x00, 0x02, 0x00, 0x00, 0x00, 0x01, 0x00});
        setValue(40, "SN-MID-7    ".getBytes(StandardCharsets.US_ASCII));
        setSic("0123456789ABCDEF01234567");
        setValue(64, "Room 12     ".getBytes(StandardCharsets.US_ASCII));
    }

    /** Sets the security identification code (SIC), 24 hex digits. */
    public void setSic(String hex) {
        setValue(SIC, BaseEncoding.base16().decode(hex));
    }

    /** A device whose MID lock is set (or not), as after an earlier activation. */
    public void setMidLocked(boolean locked) {
        setValue(MID_LOCK, new byte[]{(byte) (locked ? 1 : 0)});
    }

    /**
     * The installer confirms the activation on the device: the lock is set if the app has written
     * "activate" (1), otherwise nothing happens. Returns whether the lock is set.
     */
    public boolean confirmMidActivation() {
        if (getValue(MID_ACTIVATE, 1)[0] == 1) {
            setMidLocked(true);
        }
        return getValue(MID_LOCK, 1)[0] == 1;
    }
}
