/*
 * Classifies a raw reply by its first byte, either as success with an optional payload or as
 * failure with a status byte.
 */
package ch.evvarix.nfcapp.devcom.impl.desfire;

import java.util.Arrays;

public final class ApduResponse {
    private final byte[] data;
    /**
     * Boxed so that successful replies can carry no status; only failure replies set it.
     */
    private final Byte status;
    private final boolean success;

    /**
     * Drops the leading status byte, except that a reply made of a single zero byte is returned
     * unchanged.
     */
    private static byte[] stripStatusByte(byte[] bytes) {
        if (bytes != null) {
            if (bytes.length == 1 && bytes[0] == 0) {
                return bytes;
            } else {
                byte[] res = new byte[bytes.length - 1];
                System.arraycopy(bytes, 1, res, 0, bytes.length - 1);
                return res;
            }
        } else {
            return null;
        }
    }

    private ApduResponse(byte[] data, Byte status, boolean success) {
        this.data = data;
        this.status = status;
        this.success = success;
    }

    public byte getStatus() {
        return this.status;
    }

    public byte[] getData() {
        return Arrays.copyOf(this.data, this.data.length);
    }

    public boolean isSuccess() {
        return this.success;
    }

    /**
     * Null gives failure with status 0. A lone 0 gives success with no data. A longer reply
     * starting with 0 or -81 (0xAF) gives success with the first byte stripped, so {0, 0x12, 0x34}
     * yields data {0x12, 0x34}. Any other reply gives failure carrying its first byte as the
     * status.
     */
    public static ApduResponse fromResponse(byte[] response) {
        if (response == null) {
            return new ApduResponse(null, (byte) 0, false);
        } else if (response.length == 1 && response[0] == 0) {
            return new ApduResponse(null, null, true);
        } else if (response.length > 1 && (response[0] == 0 || response[0] == -81)) {
            return new ApduResponse(stripStatusByte(response), null, true);
        } else {
            return new ApduResponse(null, response[0], false);
        }

    }
}
