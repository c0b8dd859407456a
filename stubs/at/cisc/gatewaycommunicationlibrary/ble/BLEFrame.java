// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls. The wire format below is this replacement's own: the
// app's code does not show the original one.
package at.cisc.gatewaycommunicationlibrary.ble;

import at.cisc.gatewaycommunicationlibrary.acl.exception.BLEFrameException;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * One frame on the data exchange characteristic, sent and received in chunks:
 * type (1 byte), payload length (4 bytes, big-endian), payload, CRC-16/CCITT-FALSE (2 bytes,
 * big-endian) over type, length and payload.
 * Types: 1 gateway command (a GatewayCommand with its payload; the answer is 1 status byte then
 * the result), 2 NFC frame relayed to the tag as it is (the answer is the tag's reply and its 2
 * CRC bytes), 3 reboot, 4 abort of a firmware transfer.
 */
public class BLEFrame implements Cloneable {
    public static final byte TYPE_COMMAND = 1;
    public static final byte TYPE_TRANSPARENT = 2;
    public static final byte TYPE_REBOOT = 3;
    public static final byte TYPE_ABORT = 4;

    static final int HEADER_LENGTH = 5;
    static final int TRAILER_LENGTH = 2;

    private byte type;
    private int length;
    /**
     * The payload. While a frame is assembled from chunks, the bytes received so far.
     */
    private byte[] data;

    public BLEFrame() {
    }

    public BLEFrame(byte type, byte[] data) {
        this.type = type;
        this.data = data;
        this.length = data.length;
    }

    public byte getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    /**
     * Reads type and length from the first chunk of a frame and returns the header length.
     */
    public int parseHeader(byte[] chunk) throws BLEFrameException {
        if (chunk.length < HEADER_LENGTH) {
            throw new BLEFrameException("Frame header too short: " + chunk.length + " bytes");
        }
        ByteBuffer buffer = ByteBuffer.wrap(chunk);
        type = buffer.get();
        length = buffer.getInt();
        if (length < 0) {
            throw new BLEFrameException("Invalid frame length " + length);
        }
        data = null;
        return HEADER_LENGTH;
    }

    /**
     * Reads a whole frame held in one array.
     */
    public void parseRawData(byte[] raw) throws BLEFrameException {
        parseHeader(raw);
        if (raw.length != HEADER_LENGTH + length + TRAILER_LENGTH) {
            throw new BLEFrameException("Frame of " + raw.length + " bytes does not match its length " + length);
        }
        data = Arrays.copyOfRange(raw, HEADER_LENGTH, HEADER_LENGTH + length);
        checkCrc(Arrays.copyOfRange(raw, HEADER_LENGTH + length, raw.length));
    }

    /**
     * Adds the last count bytes of chunk to the frame; returns true once payload and CRC are
     * complete.
     */
    public boolean parseDataChunks(byte[] chunk, int count) throws BLEFrameException {
        byte[] received = data == null ? new byte[0] : data;
        byte[] all = Arrays.copyOf(received, received.length + count);
        System.arraycopy(chunk, chunk.length - count, all, received.length, count);
        if (all.length > length + TRAILER_LENGTH) {
            throw new BLEFrameException("Frame longer than its length " + length);
        }
        if (all.length < length + TRAILER_LENGTH) {
            data = all;
            return false;
        }
        data = Arrays.copyOf(all, length);
        checkCrc(Arrays.copyOfRange(all, length, all.length));
        return true;
    }

    public byte[] convertToByteArray() {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH + length + TRAILER_LENGTH);
        buffer.put(type);
        buffer.putInt(length);
        buffer.put(data);
        buffer.putShort((short) crc());
        return buffer.array();
    }

    private int crc() {
        ByteBuffer covered = ByteBuffer.allocate(HEADER_LENGTH + length);
        covered.put(type);
        covered.putInt(length);
        covered.put(data, 0, length);
        return crc16(covered.array());
    }

    private void checkCrc(byte[] trailer) throws BLEFrameException {
        int received = ((trailer[0] & 0xFF) << 8) | (trailer[1] & 0xFF);
        if (received != crc()) {
            throw new BLEFrameException("Frame CRC mismatch");
        }
    }

    /**
     * CRC-16/CCITT-FALSE: polynomial 0x1021, initial value 0xFFFF.
     */
    static int crc16(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                crc &= 0xFFFF;
            }
        }
        return crc;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        BLEFrame copy = (BLEFrame) super.clone();
        copy.data = data == null ? null : data.clone();
        return copy;
    }
}
