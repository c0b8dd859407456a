/*
 * Describes a device for cloud registration and is built either by Jackson from JSON fields or
 * from a read Configuration through one of three constructors. All three derive sic and nfcId the
 * same way and differ only in the serial number and whether registration data is attached: the
 * device's own serial, a brokered slave's mirrored serial, or a caller-given slave identifier. The
 * sic field holds not the raw SIC but a 32-character id, the 8-character chip id followed by the
 * 24-character SIC, while nfcId keeps the chip id unshortened. A missing or malformed SIC or slave
 * serial throws CloudException, so construction itself validates the configuration.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.nfcapp.model.config.Configuration
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescription
import ch.ergon.android.util.AppLog.TaggedLogger
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.nio.charset.Charset
import java.util.Date

@JsonDeserialize
data class CloudDevice(
        @field:JsonProperty("sic")
        val sic: String,
        @field:JsonProperty("nfcid")
        val nfcId: String,
        @field:JsonProperty("serialNumber")
        val serialNumber: String,
        @field:JsonProperty("connectionTime")
        val connectionTime: Date?,
        @field:JsonProperty("registrationData")
        val registrationData: CloudRegistrationData?
) {
    companion object {
        private val LOG = TaggedLogger(CloudDevice::class.java)
        private const val SIC_LENGTH = 24
        private const val NFC_UUID_TAG_LENGTH = 8
        private const val INVALID_SIC = "FFFFFFFFFFFFFFFFFFFFFFFF"

        private fun brokeredSlaveSerialNumber(configuration: Configuration, brokeredSlave: BrokeredSlaveDescription): String {
            val serialValue = configuration.getValue(brokeredSlave.mirroredSlaveSerial)
                    ?: throw CloudException(String.format("Serial number of brokered slave in profile %s unknown.",
                            configuration.deviceProfile.name))
            // Only String or SerialNumber values are accepted; a null value was already turned
            // into a CloudException above.
            if (serialValue !is String && serialValue !is SerialNumber) {
                throw CloudException(String.format("Serial number value of brokered slave in profile %s does not have type String or SerialNumber.",
                        configuration.deviceProfile.name))
            }
            return if (serialValue is SerialNumber) {
                serialValue.toShortString() ?: serialValue as String
            } else {
                // type is checked above
                serialValue as String
            }
        }

        private fun nfcChipId(configuration: Configuration): String {
            // Prefers the profile's NfcChipIdentification property when the profile defines it,
            // and falls back to the tag UUID from the scan metadata.
            return if (configuration.deviceProfile.getPropertyByName("NfcChipIdentification") != null) {
                configuration.getValueByName("NfcChipIdentification") as String
            } else {
                configuration.metaData.getTagUUID()!!
            }
        }

        // Prefixes the SIC with the NFC chip id, cut to its last 8 characters or padded with zero characters
        private fun deviceIdFromSic(configuration: Configuration): String {
            if (!configuration.deviceProfile.hasPropertyWithName("NfcSecurityIdentificationCode")) {
                throw CloudException("Profile has no SIC property")
            }
            var sic: String = configuration.getValueByName("NfcSecurityIdentificationCode") as String?
                    ?: throw CloudException("SIC missing")

            // A SIC of all F characters is rejected before the length check.
            if (INVALID_SIC == sic) {
                LOG.debug("no cloud upload because of FF sic, device could be a development device")
                throw CloudException("Invalid SIC")
            }
            if (sic.length != SIC_LENGTH) {
                throw CloudException("invalid SIC length")
            }
            var nfcId: String = nfcChipId(configuration)
            // For example, a 6-character chip id gets two NUL characters from the zeroed byte
            // array, and a 14-character id keeps its last 8, so the result always has 8 + 24 = 32
            // characters.
            if (nfcId.length < NFC_UUID_TAG_LENGTH) {
                nfcId += String(ByteArray(NFC_UUID_TAG_LENGTH - nfcId.length), Charset.forName("UTF-8"))
            } else if (nfcId.length > NFC_UUID_TAG_LENGTH) {
                nfcId = nfcId.substring(nfcId.length - NFC_UUID_TAG_LENGTH)
            }
            sic = nfcId + sic
            return sic
        }
    }

    constructor(configuration: Configuration) : this(
            sic = deviceIdFromSic(configuration),
            nfcId = nfcChipId(configuration),
            serialNumber = configuration.serialNumber?.toShortString() ?: "",
            connectionTime = configuration.metaData?.getTimestamp(),
            registrationData = CloudRegistrationData.fromConfiguration(configuration)
    )

    /**
     * Registration data is left null for slaves; only the own-device constructor attaches it.
     */
    constructor(configuration: Configuration, brokeredSlave: BrokeredSlaveDescription) : this(
            sic = deviceIdFromSic(configuration),
            nfcId = nfcChipId(configuration),
            serialNumber = brokeredSlaveSerialNumber(configuration, brokeredSlave),
            connectionTime = configuration.metaData?.getTimestamp(),
            registrationData = null
    )

    constructor(configuration: Configuration, slaveIdentifier: String) : this(
            sic = deviceIdFromSic(configuration),
            nfcId = nfcChipId(configuration),
            serialNumber = slaveIdentifier,
            connectionTime = configuration.metaData?.getTimestamp(),
            registrationData = null
    )

    /**
     * Omits sic and nfcId from the text, so log output built from it does not contain the security
     * code.
     */
    override fun toString(): String {
        return "{serialNumber='$serialNumber', connectionTime='$connectionTime', registrationData='$registrationData'}"
    }
}
