/*
 * Maps the two trailing reply bytes of a tag command to a named outcome and fails with
 * PanasonicException for any value not listed. Codes are held as signed shorts, and lookup
 * compares them with values built the same way from the reply bytes.
 */
package ch.evvarix.nfcapp.devcom.impl.panasonic;

import ch.ergon.android.util.ByteUtils;

import java.nio.ByteBuffer;

/**
 * Status word indicating the outcome of a transaction with the tag chip.
 */
public enum StatusWord {

    OK(0x9000),
    NO_RESPONSE_FROM_HOST(0x5000),
    HOST_ERROR(0x5100),
    INVALID_LCLE(0x6700),
    INVALID_P1P2(0x6a86),
    INVALID_INS(0x6d00),
    INVALID_CLA(0x6e00),
    SELF_DIAG_ERROR(0x6f00);

    private final short code;

    StatusWord(int code) {
        // Codes of 0x8000 and above become negative; for example, 0x9000 is stored as -28672.
        this.code = (short) code;
    }

    private static StatusWord fromCode(short code) throws PanasonicException {
        for (StatusWord candidate : StatusWord.values()) {
            if (code == candidate.code) {
                return candidate;
            }
        }
        throw new PanasonicException("Unknown status code value: " + code);
    }

    public static StatusWord fromBytes(byte l, byte r) throws PanasonicException {
        // The high byte comes first. For example, 0x6a and 0x86 give 0x6a86, which is
        // INVALID_P1P2.
        short code = (short) ((ByteUtils.toUnsignedValue(l) << 8) | ByteUtils.toUnsignedValue(r));
        return StatusWord.fromCode(code);
    }

    public static StatusWord fromWordBytes(byte[] b) throws PanasonicException {
        // 2 bytes only
        if (b.length != 2) {
            throw new PanasonicException("StatusWord must be 2 bytes long, but was: " + ByteUtils.encodeHex(b));
        }
        // The two bytes are read big-endian, matching the order used by fromBytes.
        return fromCode(ByteBuffer.wrap(b).getShort());
    }

    @Override
    public String toString() {
        // The mask undoes the sign, so OK prints as OK(0x9000) and not as a negative number.
        return String.format("%s(0x%s)", super.toString(), Integer.toHexString(code & 0xffff));
    }

}
