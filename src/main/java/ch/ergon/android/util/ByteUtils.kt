/*
 * Converts between byte arrays, big-endian integers, unsigned values and hex text. writeIntBytes
 * puts the lowest byte at the highest index and bytesToInt reads the first byte as most
 * significant, so intToBytes and bytesToInt reverse each other when the value fits in the length.
 * Hex encoding and decoding use Guava's base16 codec, which works with uppercase digits.
 */
package ch.ergon.android.util

import com.google.common.base.CharMatcher
import com.google.common.io.BaseEncoding
import java.util.Locale

object ByteUtils {

    /**
     * @see BaseEncoding.base16
     */
    @JvmStatic
    fun ByteArray.toHexString(): String = ByteUtils.encodeHex(this)


    @JvmStatic
    fun writeIntBytes(data: ByteArray, value: Int, offset: Int, length: Int) {
        var value = value
        // Walks from the last index back to offset, storing the low 8 bits each step. For example,
        // value 0x1234 with length 3 gives 00 12 34. With a length under 4, the higher bytes of
        // value are dropped.
        for (index in offset + length - 1 downTo offset) {
            data[index] = value.toByte()
            value = value ushr 8
        }
    }

    @JvmStatic
    fun intToBytes(value: Int, size: Int): ByteArray {
        val bs = ByteArray(size)
        writeIntBytes(bs, value, 0, size)
        return bs
    }

    @JvmStatic
    fun bytesToInt(data: ByteArray, offset: Int, length: Int): Int {
        var result = 0
        for (index in offset until offset + length) {
            // toUByte keeps a negative byte from sign-extending, so bytes 0x12 0x34 give 0x1234.
            // With more than 4 bytes, the earliest bytes are shifted out of the Int.
            result = result shl 8 or (data[index].toUByte().toInt())
        }
        return result
    }

    /**
     * Converts the hex string to an array of bytes. Ignores all whitespace characters.
     *
     * @param hexString
     * the hex string
     * @return the byte array
     */
    @JvmStatic
    fun fromHexString(hexString: String): ByteArray {
        val noSpaceHexString = CharMatcher.whitespace().removeFrom(hexString)
        // Uppercasing lets lowercase input through the base16 decoder. An odd digit count or a
        // non-hex character makes decode throw IllegalArgumentException.
        val upper = noSpaceHexString.toUpperCase(Locale.US)
        return BaseEncoding.base16().decode(upper)
    }

    /**
     * Converts a signed byte (-128 to 127) to an unsigned 8-bit value (0 to 255)
     */
    private fun toUnsigned(b: Byte): Int = b.toUByte().toInt()

    @JvmStatic
    fun toUnsignedList(unsignedBytes: ByteArray): List<Int> =
        unsignedBytes.map { toUnsigned(it) }

    private fun intToByte(i: Int): Byte = i.toByte()

    @JvmStatic
    fun rangeEquals(bs: ByteArray?, bs1: ByteArray?, i: Int, i1: Int) : Boolean {
        // todo: needswork null checks
        if (bs == null || bs1 == null) {
            // A null array on either side counts as unequal.
            return false
        }
        if (bs1.size != bs.size) {
            if (i + i1 > bs.size || i + i1 > bs1.size)
                return false
        }
        // Compares the two arrays at the same indices, from i for i1 positions, stopping early at
        // the end of bs1.
        var c = i
        while (c < minOf(i1+i, bs1.size)) {
            if (bs[c] != bs1[c])
                return false
            ++c
        }
        return true
    }

    @JvmStatic
    fun byteToHex(b1: Byte): String = String.format("%02X", b1)

    @JvmStatic
    fun encodeHex(bytes: ByteArray): String {
        return BaseEncoding.base16().encode(bytes)
    }

    @JvmStatic
    fun toHexStringWithSeparator(bytes: ByteArray, separator: Char): String {
        val buffer = StringBuffer()
        for (i in bytes.indices) {
            // Each byte is encoded on its own so the separator falls between digit pairs. For
            // example, {0x0A, 0xFF} with ':' gives "0A:FF", and an empty array gives "".
            buffer.append(BaseEncoding.base16().encode(bytes, i, 1))
            if (i < bytes.size - 1) {
                buffer.append(separator)
            }
        }
        return buffer.toString()
    }

    @JvmStatic
    fun toUnsignedInt(b1: Byte): Int {
        return b1.toUByte().toInt()
    }

    @JvmStatic
    fun toUnsignedValue(b1: Byte): Int {
        return b1.toUByte().toInt()
    }

    @JvmStatic
    fun shortToUnsignedInt(s: Short): Int {
        return s.toUShort().toInt()
    }

    fun toByteArray(unsignedBytes: List<Int>): ByteArray {
        val bs = ByteArray(unsignedBytes.size)
        var i = 0
        for (b1 in unsignedBytes)
            // Only the low 8 bits are kept, so 255 becomes -1 and 256 becomes 0.
            bs[i++] = intToByte(b1)
        return bs
    }

}
