/*
 * Maps the two results to fixed 11-byte frames: one byte, a zero byte, two big-endian ints and a
 * closing byte. NFC_SUCCESS gives 02 00, 500, 500, 02 and NFC_ERROR gives 01 00, 2000, 10, 01.
 */
package at.cisc.gatewaycommunicationlibrary.ble;

import java.nio.ByteBuffer;

public enum NfcResult {
    NFC_SUCCESS,
    NFC_ERROR;

    public byte[] toBytes() {
        if (this == NfcResult.NFC_SUCCESS) {
            ByteBuffer buffer = ByteBuffer.allocate(11);
            buffer.put((byte)0x02);
            buffer.put((byte)0x00);
            buffer.putInt(500);
            buffer.putInt(500);
            buffer.put((byte)0x02);
            return buffer.array();
        } else {
            ByteBuffer buffer = ByteBuffer.allocate(11);
            buffer.put((byte)0x01);
            buffer.put((byte)0x00);
            buffer.putInt(2000);
            buffer.putInt(10);
            buffer.put((byte)0x01);
            return buffer.array();
        }
    }
}
