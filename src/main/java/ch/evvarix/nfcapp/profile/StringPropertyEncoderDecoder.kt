package ch.evvarix.nfcapp.profile

import androidx.annotation.Keep

import ch.evvarix.nfcapp.model.raw.version.FirmwareVersionCodec
import ch.ergon.android.util.ByteUtils.encodeHex
import ch.ergon.android.util.ByteUtils.fromHexString
import ch.ergon.android.util.ByteUtils.toByteArray
import ch.ergon.android.util.ByteUtils.toUnsignedList
import ch.ergon.android.util.ByteUtils.toUnsignedValue
import ch.ergon.android.util.ui.ByteArrayResizer.resize

import com.google.common.base.Charsets
import com.google.common.base.Strings
import com.google.common.net.InetAddresses

import java.net.Inet4Address
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * Encodes and decodes the data of a string property.
 *
 * Each [StringPropertyEncoderDecoder] has special limitations on the length of the decoded data (number of characters)
 * and can have a limitation on the length of the encoded data (number of bytes).
 *
 * Additionally there are encoders/decoders which handle special encoding algorithms.
 */
@Keep
enum class StringPropertyEncoderDecoder(
    val maxDecodedByteLength: Int?,
    private val requiredEncodedByteLength: Int?
) {
    NONE(null, null),
    IPV4(15, 4),
    MAC_ADDRESS(17, 6),
    UTF8(null, null),
    BINARY(null, null),
    FIRMWARE_VERSION(null, 5);

    companion object {
        private const val HEX_RADIX = 16
        private val PATTERN_MAC_ADDRESS = "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$".toRegex()
    }

    /**
     * Test if the given String is a valid hex string.
     *
     * @param [hexString] which should be checked.
     * @return `true` if the string can be decoded, else `false`.
     */
    private fun isValidHexString(hexString: String): Boolean {
        // Using ByteUtils.fromHexString gives the same behavior as encoding with BINARY
        return try {
            // Only whether parsing throws matters; the bytes are discarded.
            fromHexString(hexString)
            true
        } catch (e: IllegalArgumentException) {
            false
        }

    }

    /**
     * Convert the encoded data to a String.
     *
     * @param encodedData the data to be decoded.
     * @return the decoded string, or `null` if the data cannot be decoded.
     */
    fun decode(encodedData: ByteArray): String? = when (this) {
        // Trimming every char up to space drops the space padding and zero bytes that encode
        // writes.
        NONE -> encodedData.toString(Charsets.ISO_8859_1).trim { it <= ' ' }
        // Any length other than 4 yields null instead of an exception.
        IPV4 -> if (encodedData.size != 4) null
        else {
            try {
                Inet4Address.getByAddress(encodedData).hostAddress
            } catch (e: UnknownHostException) {
                null
            }
        }
        // Always lowercase with colons, e.g. 0x0A becomes "0a", whatever separator was used to
        // encode.
        MAC_ADDRESS -> encodedData.joinToString(":") { String.format("%02x", toUnsignedValue(it)) }
        UTF8 -> encodedData.toString(Charsets.UTF_8).trim { it <= ' ' }
        BINARY -> encodeHex(encodedData)
        FIRMWARE_VERSION -> FirmwareVersionCodec.formatBytes(toUnsignedList(encodedData)).toString()
    }

    /**
     * Convert the decoded string to the encoded data representation.
     *
     * @param decodedData a validated string (see [isValidDecodedString])
     * @return a byte array if the string validates correctly; else `null`
     */
    fun encode(decodedData: String, encodedByteLength: Int): ByteArray? {
        // Fixed-size encoders accept only their own length, e.g. IPV4 with 6 fails with
        // IllegalArgumentException.
        require(requiredEncodedByteLength == null || requiredEncodedByteLength == encodedByteLength)
        if (!isValidDecodedString(decodedData)) {
            return null
        }

        return when (this) {
            NONE -> {
                // Longer input is cut and shorter input is padded with spaces; ISO-8859-1 writes
                // one byte per char, so the size check holds.
                val s = if (decodedData.length > encodedByteLength) decodedData.substring(0, encodedByteLength)
                else Strings.padEnd(decodedData, encodedByteLength, ' ')
                s.toByteArray(Charsets.ISO_8859_1).also {
                    check(it.size == encodedByteLength)
                }
            }

            IPV4 -> InetAddress.getByName(decodedData).address.also {
                check(it.size == encodedByteLength)
            }

            // Both separators allowed by PATTERN_MAC_ADDRESS are split off; each two-digit pair
            // parses base 16.
            MAC_ADDRESS -> toByteArray(decodedData.split(":", "-").map {
                it.toInt(HEX_RADIX)
            })

            // The result is exactly encodedByteLength bytes; any unused tail stays zero.
            UTF8 -> ByteArray(encodedByteLength).also {
                val s: ByteArray = decodedData.toByteArray(kotlin.text.Charsets.UTF_8).resize(encodedByteLength)
                s.copyInto(it)
            }

            BINARY -> ByteArray(encodedByteLength).also {
                // when decodedData is larger than encodedByteLength, copy the rightmost bytes. The left ones must be 0
                val src = fromHexString(decodedData)
                // Shorter input is right-aligned: "0A0B" into 4 bytes gives 00 00 0A 0B, while
                // "01020304" into 2 gives 03 04.
                if (src.size <= encodedByteLength) {
                    src.copyInto(it, destinationOffset = encodedByteLength - src.size)
                } else {
                    src.copyInto(it, startIndex = src.size - encodedByteLength)
                }
            }

            // A null parse result becomes an empty array.
            FIRMWARE_VERSION -> toByteArray(FirmwareVersionCodec.parse(decodedData)?.toTokenList() ?: emptyList())
        }
    }

    /**
     * Check if a given String could be encoded into a byte array with this encoder/decoder.
     *
     * @param stringToValidate the String to be checked.
     * @return `true` if the String is compatible with the encoder/decoder.
     * @see [encode]
     */
    @Throws(UnknownHostException::class)
    fun isValidDecodedString(stringToValidate: String): Boolean = when (this) {
        NONE, UTF8 -> true
        // isInetAddress accepts only literals, so getByName does no DNS lookup; the type check
        // rejects IPv6 literals.
        IPV4 ->
            InetAddresses.isInetAddress(stringToValidate) && InetAddress.getByName(stringToValidate) is Inet4Address
        MAC_ADDRESS ->
            stringToValidate.matches(PATTERN_MAC_ADDRESS)
        BINARY -> isValidHexString(stringToValidate)
        FIRMWARE_VERSION -> FirmwareVersionCodec.pattern().matcher(stringToValidate).matches()
    }
}
