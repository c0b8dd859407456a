/*
 * Lists the known datapoint format types, each with an identifier string and a required length,
 * which is null when the length is free. fromIdentifier resolves an identifier by exact,
 * case-sensitive match and throws ProfileException for anything unknown.
 */
package ch.evvarix.nfcapp.profile

import androidx.annotation.Keep

@Keep
enum class DatapointFormatType(val identifier: String, val requiredLength: Int?) {
    FIXPOINT("application/vnd.evvarix.fixpt", null),
    SERIAL("application/vnd.evvarix.serialnumber", 7),
    BINARY("application/vnd.evvarix.b64binary", null),
    FIRMWARE_VERSION("application/vnd.evvarix.firmwareversion", 5),
    IP_ADDRESS("application/vnd.evvarix.ip", 4),
    MAC_ADDRESS("application/vnd.evvarix.macaddress", 6),
    ENUM("application/vnd.evvarix.enum", null),
    BITMASK("application/vnd.evvarix.bitmask", null);

    companion object {
        fun fromIdentifier(identifier: String): DatapointFormatType {
            return values().firstOrNull { it.identifier == identifier }
                    ?: throw ProfileException("Unknown format type: $identifier")
        }
    }
}
