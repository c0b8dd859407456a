/*
 * Converts a device serial number between a 7-byte raw form, eight numeric fields and two
 * dash-separated text forms. The byte constructor splits two big-endian unsigned shorts by decimal
 * place, and toBytes packs them back the same way. The two text forms differ only in whether
 * family addition is printed. Equality and hashing go through the long text, so all eight fields
 * count.
 */
package ch.evvarix.nfcapp.model.raw

import android.annotation.SuppressLint
import androidx.annotation.Keep
import com.google.common.base.Preconditions
import com.google.common.base.Strings
import java.io.Serializable
import java.nio.ByteBuffer
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic

class SerialNumber : Serializable {

    val prefix: Int
    val year: Int
    val week: Int
    val day: Int
    val keyNumber: Int

    private val familyAddition: Byte
    private val deviceFamily: Byte
    private val checkingDevice: Byte

    // Decodes the 7-byte raw form: two unsigned shorts followed by three single bytes
    constructor(rawBytes: ByteArray) {
        require(rawBytes.size == 7) { "Serial number has to be of length 7. But was ${rawBytes.size}." }

        val byteBuffer = ByteBuffer.wrap(rawBytes)

        // Masking with 0xFFFF reads the short as unsigned: 12345 gives prefix 1, then the
        // remainder 2345 gives year 23 and week 45.
        val firstInt = byteBuffer.getShort(0).toInt() and 0xFFFF
        prefix = firstInt / 10000
        firstInt.rem(10000).let {
            year = it / 100
            week = it % 100
        }

        val secondInt = byteBuffer.getShort(2).toInt() and 0xFFFF
        // Same split for the second short: 31234 gives day 3 and key number 1234.
        day = secondInt / 10000
        keyNumber = secondInt - 10000 * day

        familyAddition = byteBuffer.get(4)
        deviceFamily = byteBuffer.get(5)
        checkingDevice = byteBuffer.get(6)
    }

    constructor(prefix: Int, year: Int, week: Int, day: Int,
                keyNumber: Int, familyAddition: Byte, deviceFamily: Byte, checkingDevice: Byte) {
        this.prefix = prefix
        this.year = year
        this.week = week
        this.day = day
        this.keyNumber = keyNumber
        this.familyAddition = familyAddition
        this.deviceFamily = deviceFamily
        this.checkingDevice = checkingDevice
    }

    fun toBytes() : ByteArray {
        return ByteBuffer.allocate(7).apply {
            // ByteBuffer writes big-endian, matching the reads; toShort keeps the low 16 bits, so
            // a sum above 65535 wraps.
            val firstShort = prefix * 10000 + (year * 100 + week)
            putShort(firstShort.toShort())
            val secondShort = day * 10000 + keyNumber
            putShort(secondShort.toShort())
            put(this@SerialNumber.familyAddition)
            put(this@SerialNumber.deviceFamily)
            put(this@SerialNumber.checkingDevice)
        }.array()
    }

    private fun unsignedFamilyAddition() : Int = familyAddition.toInt().and(0xff)
    private fun unsignedDeviceFamily() : Int = deviceFamily.toInt().and(0xff)
    private fun unsignedCheckingDevice() : Int = checkingDevice.toInt().and(0xff)

    override fun equals(other: Any?): Boolean {
        return other is SerialNumber && toLongString() == other.toLongString()
    }

    /**
     * Omits family addition: prefix 1, year 23, week 45, day 3, key 1234, device family 5 and
     * checking device 7 give 12345-31234-005-007.
     */
    @SuppressLint("DefaultLocale")
    fun toShortString() : String {
        return String.format("%01d%02d%02d-%d%04d-%03d-%03d", prefix, year, week, day, keyNumber, unsignedDeviceFamily(),
            unsignedCheckingDevice())
    }

    /**
     * Same layout, with family addition printed before device family.
     */
    @SuppressLint("DefaultLocale")
    fun toLongString() : String {
        return String.format("%01d%02d%02d-%d%04d-%03d-%03d-%03d", prefix, year, week, day, keyNumber,
            unsignedFamilyAddition(), unsignedDeviceFamily(), unsignedCheckingDevice())
    }

    override fun hashCode(): Int {
        return toLongString().hashCode()
    }

    override fun toString(): String {
        return toShortString()
    }

    companion object {
        private val SHORT_PATTERN = Pattern.compile("^(\\d{1})(\\d{2})(\\d{2})-(\\d)(\\d{4})-(\\d{3})-(\\d{3})")
        private val LONG_PATTERN = Pattern.compile("^(\\d{1})(\\d{2})(\\d{2})-(\\d)(\\d{4})-(\\d{3})-(\\d{3})-(\\d{3})")

        /**
         * The short pattern is tried first; matches() needs the whole string, so a long serial
         * fails it and goes to the long pattern. Null becomes empty, fails both and throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun parse(string: String?): SerialNumber {
            var longSerial = false
            var sn = SHORT_PATTERN.matcher(Strings.nullToEmpty(string))
            if (!sn.matches()) {
                longSerial = true
                sn = LONG_PATTERN.matcher(Strings.nullToEmpty(string))
                require(sn.matches()) { "$string is not a valid serial number in either representation" }
            }

            return sn.extract(longSerial)
        }

        @JvmStatic
        fun parseShort(string: String?) : SerialNumber {
            val sn = SHORT_PATTERN.matcher(Strings.nullToEmpty(string))
            Preconditions.checkArgument(sn.matches(), "%s is not a valid serial number", string)
            return sn.extract(false)
        }

        private fun Matcher.extract(longFormat : Boolean) : SerialNumber {
            val prefix = group(1)!!.toInt()
            val year = group(2)!!.toInt()
            val week = group(3)!!.toInt()
            val day = group(4)!!.toInt()
            val keyNumber = group(5)!!.toInt()

            // Groups 1 to 5 are shared; in the long format group 6 holds family addition, and the
            // last two fields shift by one.
            val index = 6
            var familyAdd : Int = 0
            if(longFormat) {
                familyAdd = group(index)!!.toInt()
            }
            val actualIndex = if(longFormat) { index + 1 } else { index }

            val deviceFamily = group(actualIndex)!!.toInt()
            val checksum = group(actualIndex + 1)!!.toInt()

            // toByte keeps the low 8 bits, so a three-digit field of 300 is stored as 44.
            return SerialNumber(prefix, year, week, day, keyNumber, familyAdd.toByte(), deviceFamily.toByte(), checksum.toByte())
        }

        /**
         * Bytes 1 to 7 decode to prefix 0, year 2, week 58, day 0, key number 772 and the last
         * three bytes 5, 6 and 7.
         */
        @Keep
        @JvmField
        val TEST_INSTANCE = SerialNumber(byteArrayOf(1.toByte(),2.toByte(),3.toByte(),4.toByte(),5.toByte(),6.toByte(),7.toByte()))
    }
}
