package ch.evvarix.nfcapp.model.raw.version

/**
 * Reads the 5 unsigned bytes of a GET_FIRMWARE answer: family, major, minor and the revision as a
 * big-endian 16-bit value (the inverse of FirmwareVersion.toTokenList).
 */
object FirmwareVersionParser {
    fun parse(bytes: List<Int>): FirmwareVersion {
        return FirmwareVersion(listOf(bytes[0], bytes[1], bytes[2], (bytes[3] shl 8) or bytes[4]))
    }
}
