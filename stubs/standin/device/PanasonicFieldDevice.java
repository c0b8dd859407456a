package standin.device;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Stand-in field device with a Panasonic NFC chip (IsoDep, UID not starting with 0x04), as the
 * app talks to it through panasonic/PanasonicDevice (PanasonicCommand APDUs, StatusWord) and the MP
 * layer of MpCommandGenerator and MpCommand. It keeps its own memory: the EEPROM (the 119-byte
 * configuration block at 0x34 with its CRC32 at 0x34..0x37 and the version [prefix, DHV, DDV u16]
 * at 0x38) and, in an {@link MpResponder}, the MP serial number and firmware, MP data by model id
 * and a PEEK/POKE RAM. It answers the ISO 7816 APDUs of the chip and the MP tunnel frames (V1
 * framing) given to transceive.
 */
public class PanasonicFieldDevice implements NfcTagDevice {

    public static final int CONFIG_ADDRESS = 0x34;
    public static final int CONFIG_LENGTH = 0x77;

    private static final byte[] SW_OK = {(byte) 0x90, 0x00};
    private static final byte[] SW_ERROR = {0x6F, 0x00};

    private final byte[] uid;
    private final byte[] eeprom = new byte[256];
    private final MpResponder mp = new MpResponder();

    private boolean powered = true;
    private byte[] pendingAnswer;

    public PanasonicFieldDevice(byte[] uid, int dhv, int ddv) {
        this.uid = uid.clone();
        eeprom[0x38] = 0;
        eeprom[0x39] = (byte) dhv;
        eeprom[0x3A] = (byte) (ddv >> 8);
        eeprom[0x3B] = (byte) ddv;
        // the MP serial number is kept in the configuration data too (0x3C, as the VAV profile
        // PROFILE_DDV_01_000001 reads it)
        System.arraycopy(mp.getSerialNumber(), 0, eeprom, 0x3C, 7);
        // and the security identification code (SIC) 52C000010203040506070809 at 0x55
        System.arraycopy(new byte[]{0x52, (byte) 0xC0, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09}, 0, eeprom, 0x55, 12);
        updateCrc();
    }

    @Override
    public byte[] getUid() {
        return uid.clone();
    }

    @Override
    public boolean isIsoDep() {
        return true;
    }

    public void setPowered(boolean powered) {
        this.powered = powered;
    }

    public void setTunnelLocked(boolean tunnelLocked) {
        mp.setTunnelLocked(tunnelLocked);
    }

    public void setSerialNumber(byte[] serialNumber) {
        mp.setSerialNumber(serialNumber);
    }

    public void setFirmware(byte[] firmware) {
        mp.setFirmware(firmware);
    }

    public void setMpData(int modelId, byte[] value) {
        mp.setMpData(modelId, value);
    }

    public byte[] getMpData(int modelId) {
        return mp.getMpData(modelId);
    }

    public byte[] getLogin() {
        return mp.getLogin();
    }

    /**
     * The configuration block (CRC included), as the app reads it.
     */
    public byte[] getConfigBlock() {
        return Arrays.copyOfRange(eeprom, CONFIG_ADDRESS, CONFIG_ADDRESS + CONFIG_LENGTH);
    }

    /**
     * Writes bytes of the configuration data (after version) and recomputes the CRC.
     */
    public void setConfigBytes(int offsetInBlock, byte[] data) {
        System.arraycopy(data, 0, eeprom, CONFIG_ADDRESS + offsetInBlock, data.length);
        updateCrc();
    }

    public void corruptCrc() {
        eeprom[CONFIG_ADDRESS] ^= 0x55;
    }

    public boolean isCrcValid() {
        return ByteBuffer.wrap(eeprom, CONFIG_ADDRESS, 4).getInt() == crc();
    }

    public byte readRam(int address) {
        return mp.readRam(address);
    }

    public void writeRam(int address, int value) {
        mp.writeRam(address, value);
    }

    private int crc() {
        CRC32 crc32 = new CRC32();
        crc32.update(eeprom, CONFIG_ADDRESS + 4, CONFIG_LENGTH - 4);
        return (int) crc32.getValue();
    }

    private void updateCrc() {
        ByteBuffer.wrap(eeprom, CONFIG_ADDRESS, 4).putInt(crc());
    }

    /**
     * Answers one APDU of the chip: SELECT, READ BINARY / UPDATE BINARY on the EEPROM (P1P2 below
     * 0x4000) or on the MP tunnel (P1P2 0x4000 write, 0x400C read).
     */
    @Override
    public byte[] transceive(byte[] apdu) {
        int ins = apdu[1] & 0xFF;
        int address = ((apdu[2] & 0xFF) << 8) | (apdu[3] & 0xFF);
        int length = apdu.length > 4 ? apdu[4] & 0xFF : 0;
        switch (ins) {
            case 0xA4:
                return SW_OK;
            case 0xB0:
                if (address >= 0x4000) {
                    byte[] frame = pendingAnswer != null ? pendingAnswer : new byte[0];
                    pendingAnswer = null;
                    return concat(Arrays.copyOf(frame, Math.max(frame.length, length)), SW_OK);
                }
                if (address + length > eeprom.length) {
                    return SW_ERROR;
                }
                return concat(Arrays.copyOfRange(eeprom, address, address + length), SW_OK);
            case 0xD6:
                byte[] data = Arrays.copyOfRange(apdu, 5, 5 + length);
                if (address >= 0x4000) {
                    if (!powered) {
                        return SW_ERROR;
                    }
                    pendingAnswer = handleFrame(data);
                    return SW_OK;
                }
                if (address + length > eeprom.length) {
                    return SW_ERROR;
                }
                System.arraycopy(data, 0, eeprom, address, length);
                return SW_OK;
            default:
                return new byte[]{0x6D, 0x00};
        }
    }

    /**
     * Handles one tunnel frame [len u16][type][1][header][opcode][params] and returns the answer
     * frame.
     */
    public byte[] handleFrame(byte[] frame) {
        return mp.handleFrame(frame);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
