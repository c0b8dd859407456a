package ch.evvarix.nfcapp.model.raw.version

import java.util.regex.Pattern

/**
 * Converts a firmware version between its 5 raw bytes and the text FirmwareVersion.toString writes,
 * e.g. "3 V01.02-0004" (family, major, minor, revision).
 */
object FirmwareVersionCodec {
    private val PATTERN = Pattern.compile("(\\d+) V(\\d{2})\\.(\\d{2})-(\\d{4})")

    fun pattern(): Pattern = PATTERN

    fun formatBytes(bytes: List<Int>): FirmwareVersion = FirmwareVersionParser.parse(bytes)

    /**
     * Null when the text does not match [pattern].
     */
    fun parse(text: String): FirmwareVersion? {
        val matcher = PATTERN.matcher(text)
        if (!matcher.matches()) {
            return null
        }
        return FirmwareVersion((1..4).map { matcher.group(it)!!.toInt() })
    }
}
