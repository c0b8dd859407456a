package standin.device;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the MP side of a field device, as MpCommandGenerator, MpOperations and MpCommand
 * frame it: it keeps the MP serial
 * number, firmware, MP data by model id and a PEEK/POKE RAM, and answers one V1 tunnel frame
 * [len u16][type][1][header][opcode][params] with an answer frame. A frame of length 0 is the
 * Get-BNPV probe. Used by the stand-in devices of each chip family.
 */
public class MpResponder {

    private final byte[] ram = new byte[0x10000];
    private final Map<Integer, byte[]> mpData = new HashMap<>();
    private byte[] serialNumber = {0x46, 0x6E, 0x27, 0x1A, 0x01, 0x00, 0x01};
    private byte[] firmware = {0x01, 0x02, 0x03, 0x00, 0x2A};
    private byte[] login = new byte[4];
    private boolean tunnelLocked = false;
    private byte[] lastAnswer;
    private int currentModelId = -1;

    public void setTunnelLocked(boolean tunnelLocked) {
        this.tunnelLocked = tunnelLocked;
    }

    public byte[] getSerialNumber() {
        return serialNumber.clone();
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

    public byte readRam(int address) {
        return ram[address];
    }

    public void writeRam(int address, int value) {
        ram[address] = (byte) value;
    }

    /**
     * Handles one tunnel frame and returns the answer frame.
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

    static byte[] protocolError(int code) {
        return new byte[]{0, 5, 6, 0, (byte) code};
    }
}
