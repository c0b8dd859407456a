// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls.
package at.cisc.gatewaycommunicationlibrary.utils;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Tag-length-value data: 1 tag byte, 1 length byte, then length value bytes, repeated.
 */
public final class TLVParser {
    private TLVParser() {
    }

    /**
     * Throws IllegalArgumentException when a value runs past the end of the data.
     */
    public static AbstractMap<Byte, byte[]> parseTLVData(byte[] data) {
        HashMap<Byte, byte[]> elements = new HashMap<>();
        int offset = 0;
        while (offset + 2 <= data.length) {
            byte tag = data[offset];
            int length = data[offset + 1] & 0xFF;
            offset += 2;
            if (offset + length > data.length) {
                throw new IllegalArgumentException("TLV element " + tag + " runs past the end of the data");
            }
            elements.put(tag, Arrays.copyOfRange(data, offset, offset + length));
            offset += length;
        }
        return elements;
    }
}
