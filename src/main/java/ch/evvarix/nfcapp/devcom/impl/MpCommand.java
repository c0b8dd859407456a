/*
 * Frame type codes 1 to 6 for the MP link, plus static helpers that build outgoing frames and read
 * fields from incoming ones. Built frames start with a 2-byte big-endian total length, followed by
 * the type byte at index 2. The readers take the answer length from bytes 0–1, a status from byte
 * 4 and the answer data from byte 5 onward. typeOf and fromCode map the type byte of a received
 * frame back to a constant.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.ergon.android.util.ByteUtils;
import ch.ergon.android.util.AppLog.TaggedLogger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.NoSuchElementException;

public enum MpCommand {
    MP_COMMAND(1),
    GET_LAST_MP_ANSWER(2),
    MP_ANSWER(3),
    MP_ANSWER_DELAYED(4),
    MP_ANSWER_ERROR(5),
    PROTOCOL_ERROR(6),
    ;

    private static final TaggedLogger log = new TaggedLogger(MpCommand.class);

    private final int code;

    MpCommand(int code) {
        this.code = code;
    }

    /**
     * The int code is narrowed to a byte for writing into frames.
     */
    public byte getCode() {
        return (byte) code;
    }

    /**
     * A linear search over all constants. An unknown code throws NoSuchElementException instead of
     * returning null.
     */
    public static MpCommand fromCode(int code) {
        for (MpCommand value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        throw new NoSuchElementException("Not able to find EvvarixNfcCommandV1 for " + code + ".");
    }

    public static byte buildHeaderByte(int headerValue) {
        // Shift binds tighter than OR, so 2 gives (3 << 4) | 1 = 0x31. The cast keeps only the low
        // 8 bits, so a value of 15 gives 0x101, which becomes 0x01.
        return (byte) ((headerValue + 1) << 4 | 0x1);
    }

    /**
     * Extracts the answer bytes from an MP_ANSWER command.
     */
    public static byte[] extractAnswer(final byte[] command) {
        final ByteBuffer buffer = ByteBuffer.wrap(command);
        // The first two bytes are read big-endian as the total length, and the 5 header bytes are
        // subtracted. For example, length 0x0008 yields bytes 5 to 7 as a 3-byte answer.
        final byte[] answer = new byte[buffer.getShort() - 5];
        ((Buffer) buffer).position(5);
        buffer.get(answer);
        log.debug("Extracted mp answer bytes: %s", ByteUtils.encodeHex(answer));
        return answer;
    }

    public static int getStatus(byte[] mpAnswerCommand) {
        // Byte 4 is read unsigned, so 0xFF gives 255 rather than -1.
        return ByteUtils.toUnsignedValue(mpAnswerCommand[4]);
    }

    public static int getPayloadLength(byte[] bytes) {
        final ByteBuffer buffer = ByteBuffer.wrap(bytes);
        ((Buffer) buffer).position(3);
        // The short at bytes 3–4 is read big-endian and signed.
        return buffer.getShort();
    }

    public static byte[] buildCommand(MpOperation operation, final byte... payload) {
        final int headerInBytes = 2;
        final int nfcProtocolOverheadInBytes = 4;
        // For example, a 3-byte payload gives 2 + 4 + 3 = 9 bytes. The layout is length (2), type,
        // the constant 1, header byte, opcode and then the payload, and the length field counts
        // itself.
        final short commandLength = (short) (headerInBytes + nfcProtocolOverheadInBytes + payload.length);
        final ByteBuffer byteBuffer = ByteBuffer.allocate(commandLength);
        byteBuffer.putShort(commandLength);
        byteBuffer.put(MP_COMMAND.getCode());
        byteBuffer.put((byte) 1);
        byteBuffer.put(buildHeaderByte(payload.length));
        byteBuffer.put(operation.getOpCode());
        for (final byte opArg : payload) {
            byteBuffer.put(opArg);
        }
        return byteBuffer.array();
    }

    public static byte[] buildGetLastAnswerCommand() {
        // A fixed 4-byte frame: length 4, a zero type byte and the constant 1.
        final ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.putShort((short) 4);
        byteBuffer.put((byte) 0);
        byteBuffer.put((byte) 1);

        return byteBuffer.array();
    }

    public static MpCommand typeOf(final byte[] command) {
        // The type is read from byte 2. The signed byte widens to int before the lookup.
        return fromCode(command[2]);
    }
}
