/*
 * Checks the byte helpers used to build device frames: hex parsing and printing, big-endian
 * integer packing and unpacking, unsigned byte views and comparison of a byte range. The tests
 * share no state, and all but one call static methods; toByteArray is reached through INSTANCE.
 */
package ch.ergon.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The hex and integer conversions that the device protocol frames are built with. */
public class ByteUtilsTest {

    @Test
    public void hexRoundTripIgnoresWhitespaceAndCase() {
        // The space and the newline are skipped, and lower-case digits parse the same as upper
        // case.
        byte[] bytes = ByteUtils.fromHexString("0a ff\n12");
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFF, 0x12}, bytes);
        // encodeHex prints upper case, so the round trip turns "0a ff" into "0AFF".
        assertEquals("0AFF12", ByteUtils.encodeHex(bytes));
        assertEquals("0A:FF:12", ByteUtils.toHexStringWithSeparator(bytes, ':'));
    }

    @Test(expected = IllegalArgumentException.class)
    public void oddHexDigitCountIsRefused() {
        // Three digits leave half a byte over, so parsing throws instead of padding.
        ByteUtils.fromHexString("ABC");
    }

    @Test
    public void integersAreBigEndianAndTruncatedToTheLength() {
        assertArrayEquals(new byte[] {0x00, 0x12, 0x34}, ByteUtils.intToBytes(0x1234, 3));
        // With length 1, only the low byte 0x34 of 0x1234 is kept, and the 0x12 is dropped without
        // an error.
        assertArrayEquals(new byte[] {0x34}, ByteUtils.intToBytes(0x1234, 1));
        // 0x12 * 256 + 0xFF = 0x12FF, so 0xFF counts as 255 and not as -1.
        assertEquals(0x12FF, ByteUtils.bytesToInt(new byte[] {0x12, (byte) 0xFF}, 0, 2));
        assertEquals(255, ByteUtils.toUnsignedValue((byte) -1));
        assertEquals(Arrays.asList(0, 255), ByteUtils.toUnsignedList(new byte[] {0, (byte) 0xFF}));
        // 256 becomes 0 because only the low eight bits are kept.
        assertArrayEquals(new byte[] {(byte) 0xFF, 0}, ByteUtils.INSTANCE.toByteArray(Arrays.asList(255, 256)));
    }

    @Test
    public void rangeEqualsComparesOnlyTheRange() {
        byte[] a = {1, 2, 3, 4};
        // Only indices 1 and 2 are compared (2 and 3 in both arrays), so the differing ends do not
        // matter.
        assertTrue(ByteUtils.rangeEquals(a, new byte[] {9, 2, 3, 9}, 1, 2));
        assertFalse(ByteUtils.rangeEquals(a, new byte[] {9, 2, 4, 9}, 1, 2));
        // A null second array gives false rather than throwing.
        assertFalse(ByteUtils.rangeEquals(a, null, 0, 1));
    }
}
