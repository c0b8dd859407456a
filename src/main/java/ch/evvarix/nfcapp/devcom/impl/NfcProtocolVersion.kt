package ch.evvarix.nfcapp.devcom.impl

/**
 * NFC protocol version (BNPV) reported by the device. sramOffset > 0 places MP requests at this
 * offset of the SRAM; dataVersionAddress is the model id of [DHV, DDV] read over the MP tunnel.
 */
enum class NfcProtocolVersion(val code: Byte, val sramOffset: Int, val expectedValue: Byte,
                              val dataVersionAddress: Int?, val versionPrefix: Int) {
    UNPOWERED(0, 0, 0, null, 0),
    VERSION_1(1, 0, 1, null, 0),
    VERSION_2(2, 0, 2, null, 0),
    VERSION_3(3, 32, 3, null, 0);

    companion object {
        /**
         * Unknown codes, including 0, give UNPOWERED.
         */
        fun fromCode(code: Byte): NfcProtocolVersion {
            return values().firstOrNull { it != UNPOWERED && it.code == code } ?: UNPOWERED
        }

        fun fromByte(code: Byte): NfcProtocolVersion = fromCode(code)
    }
}
