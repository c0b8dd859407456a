// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
// The payload layouts are this replacement's own: the app's code does not show the original ones.
package at.cisc.gatewaycommunicationlibrary.utils;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

/**
 * Payload of the WRITE_GATEWAY_FIRMWARE command.
 */
public final class FirmwareUtils {
    private FirmwareUtils() {
    }

    /**
     * Image length (4 bytes), CRC32 of the image (4 bytes), image; big-endian.
     */
    public static byte[] buildFirmwarePayload(byte[] firmware) {
        CRC32 crc = new CRC32();
        crc.update(firmware);
        ByteBuffer buffer = ByteBuffer.allocate(8 + firmware.length);
        buffer.putInt(firmware.length);
        buffer.putInt((int) crc.getValue());
        buffer.put(firmware);
        return buffer.array();
    }

    /**
     * For gateway firmware 1.0.x and 1.1.0: length (2 bytes, big-endian), image.
     */
    public static byte[] buildLegacyFirmwarePayload(byte[] firmware, short length) {
        ByteBuffer buffer = ByteBuffer.allocate(2 + firmware.length);
        buffer.putShort(length);
        buffer.put(firmware);
        return buffer.array();
    }
}
