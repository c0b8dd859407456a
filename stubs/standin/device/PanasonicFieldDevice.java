package standin.device;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Stand-in field device with a Panasonic NFC chip (IsoDep, UID not starting with 0x04), as the
 * app talks to it (gaps/devcom-nfc.md E1, E2). It keeps its own memory: the EEPROM (the 119-byte
 * configuration block at 0x34 with its CRC32 at 0x34..0x37 and the version [prefix, DHV, DDV u16]
 * at 0x38), the MP serial number and firmware, MP data by model id and a PEEK/POKE RAM. It answers
 * the ISO 7816 APDUs of the chip and the MP tunnel frames (V1 framing) given to transceive.
 */
public class PanasonicFieldDevice {

    public static final int CONFIG_ADDRESS = 0x34;
    public static final int CONFIG_LENGTH = 0x77;

    private static final byte[] SW_OK = {(byte) 0x90, 0x00};
    private static final byte[] SW_ERROR = {0x6F, 0x00};

    private final byte[] uid;
    private final byte[] eeprom = new byte[256];
    private final byte[] ram = new byte[0x10000];
    private final Map<Integer, byte[]> mpData = new HashMap<>();
    private byte[] serialNumber = {0x46, 0x6E, 0x27, 0x1A, 0x01, 0x00, 0x01};
    private byte[] firmware = {0x01, 0x02, 0x03, 0x00, 0x2A};
    private byte[] login = new byte[4];

    private boolean powered = true;
    private boolean tunnelLocked = false;
    private byte[] pendingAnswer;
    private byte[] lastAnswer;
    private int currentModelId = -1;

    public PanasonicFieldDevice(byte[] uid, int dhv, int ddv) {
        this.uid = uid.clone();
        eeprom[0x38] = 0;
        eeprom[0x39] = (byte) dhv;
        eeprom[0x3A] = (byte) (ddv >> 8);
        eeprom[0x3B] = (byte) ddv;
        updateCrc();
    }

    public byte[] getUid() {
        return uid.clone();
    }

    public void setPowered(boolean powered) {
        this.powered = powered;
    }

    public void setTunnelLocked(boolean tunnelLocked) {
        this.tunnelLocked = tunnelLocked;
    }

    public void setSerialNumber(byte[] serialNumber) {
        this.serialNumber = serialNumber.clone();
    }

    public void setFirmware(byte[] firmware) {
        this.firmware = firmware.clone();
    }

    public void setMpData(int modelId, byte[] value) {
        mpData.put(modelId, value.clone());
    }

    public byte[] getMpData(int modelId) {
        byte[] value = mpData.get(modelId);
        return value == null ? null : value.clone();
    }

    public byte[] getLogin() {
        return login.clone();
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
        return ram[address];
    }

    public void writeRam(int address, int value) {
        ram[address] = (byte) value;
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
        if (frame.length < 4 || (((frame[0] & 0xFF) << 8) | (frame[1] & 0xFF)) != frame.length) {
            return protocolError(3);
        }
        switch (frame[2]) {
            case 1:
                if (frame.length < 6) {
                    return protocolError(5);
                }
                if (tunnelLocked) {
                    return protocolError(6);
                }
                lastAnswer = handleMp(frame[5] & 0xFF, Arrays.copyOfRange(frame, 6, frame.length));
                return lastAnswer;
            case 2:
                return lastAnswer != null ? lastAnswer : protocolError(2);
            default:
                return protocolError(4);
        }
    }

    private byte[] handleMp(int opCode, byte[] params) {
        switch (opCode) {
            case 0x4E: // LOGIN
                login = Arrays.copyOf(params, 4);
                return answer();
            case 0x3C: // LOGOUT
                return answer();
            case 0x32: // GET_SERIES_NO
                return answer(serialNumber);
            case 0x52: // GET_FIRMWARE
                return answer(firmware);
            case 0x6F: { // GET_DATA
                currentModelId = u16(params, 0);
                byte[] value = mpData.get(currentModelId);
                if (value == null) {
                    return mpError(0x11);
                }
                return answer(Arrays.copyOf(value, Math.min(4, value.length)));
            }
            case 0x71: { // GET_NEXT_BLOCK
                byte[] value = mpData.get(currentModelId);
                int start = 4 + 7 * ((params[0] & 0xFF) - 1);
                if (value == null || params[0] < 1 || start >= value.length) {
                    return mpError(0x11);
                }
                return answer(Arrays.copyOfRange(value, start, Math.min(start + 7, value.length)));
            }
            case 0x6E: { // SET_DATA
                currentModelId = u16(params, 0);
                byte[] value = mpData.get(currentModelId);
                if (value == null) {
                    return mpError(0x11);
                }
                System.arraycopy(params, 2, value, 0, Math.min(params.length - 2, value.length));
                return answer();
            }
            case 0x70: { // SET_NEXT_BLOCK
                byte[] value = mpData.get(currentModelId);
                int start = 4 + 5 * ((params[0] & 0xFF) - 1);
                if (value == null || params[0] < 1 || start >= value.length) {
                    return mpError(0x11);
                }
                System.arraycopy(params, 1, value, start, Math.min(params.length - 1, value.length - start));
                return answer();
            }
            case 0x01: { // PEEK
                int address = u16(params, 0);
                int count = Math.min(params.length > 2 ? params[2] & 0xFF : 1, 7);
                return answer(Arrays.copyOfRange(ram, address, Math.min(address + count, ram.length)));
            }
            case 0x02: // POKE_1
                ram[u16(params, 0)] = params[2];
                return answer();
            default:
                return mpError(0x02);
        }
    }

    private static int u16(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }

    private static byte[] answer(byte... data) {
        ByteBuffer buffer = ByteBuffer.allocate(5 + data.length);
        buffer.putShort((short) (5 + data.length));
        buffer.put((byte) 3);
        buffer.put((byte) 0);
        buffer.put((byte) 0);
        buffer.put(data);
        return buffer.array();
    }

    private static byte[] mpError(int code) {
        return new byte[]{0, 5, 5, 0, (byte) code};
    }

    private static byte[] protocolError(int code) {
        return new byte[]{0, 5, 6, 0, (byte) code};
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
