/*
 * Reads and writes the configuration of a device reached over an NFC session (nfcReaderWriter)
 * and, when the device reports an open state, also over an MP bus tunnel (mpTunnelHelper and
 * mpTunnelReaderWriter). fetchDeviceState queries the tunnel state, gets the data version from the
 * tunnel or over NFC, and takes the serial number from the tunnel or else from EEPROM. It caches
 * the resulting DeviceState for 10 seconds, tied to the NFC tag it was read over.
 * setNfcReaderWriter must be called before any method that touches the NFC session. IOException
 * and BLECommunicationException are mapped to ConnectionException with a remedy, and writes only
 * happen for modified configurations after bumping a sequence number.
 */
package ch.evvarix.nfcapp.devcom.impl

import at.cisc.gatewaycommunicationlibrary.acl.exception.BLECommunicationException
import ch.evvarix.nfcapp.assistantlog.ConnectionException
import ch.evvarix.nfcapp.assistantlog.ConnectionException.ConnectionRemedy
import ch.evvarix.nfcapp.assistantlog.DeviceState
import ch.evvarix.nfcapp.assistantlog.DeviceTransport
import ch.evvarix.nfcapp.model.config.Configuration
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.model.config.ConfigurationFlag
import ch.evvarix.nfcapp.model.config.HexTriplet
import ch.evvarix.nfcapp.model.config.impl.DirtyFlagMode
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.profile.ProfileArgumentException
import ch.ergon.android.util.AppLog
import ch.ergon.android.util.ByteUtils
import ch.ergon.android.util.Stopwatch
import java.io.IOException
import java.math.BigDecimal
import java.math.BigInteger
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

class MpTunnelDevice(private val mpTunnelHelper: MpBusConnector, private val configFactory: ConfigurationFactory,
                     private val mpTunnelReaderWriter: DeviceTransport) {

    /**
     * lateinit, so any NFC call before setNfcReaderWriter throws
     * UninitializedPropertyAccessException; replacing the session does not clear cachedState.
     */
    private lateinit var nfcReaderWriter: DeviceSession

    /**
     * Holds the last state read plus the tag it came from; it is dropped on expiry in
     * fetchDeviceState or by clearCachedState.
     */
    private var cachedState: DeviceStateCache? = null

    @Throws(TagIoException::class)
    private fun readDataVersionViaTunnel(protocolVersion: NfcProtocolVersion): HexTriplet {
        // The only caller, queryDeviceVersion, takes this path only when dataVersionAddress is
        // non-null.
        val sid = protocolVersion.dataVersionAddress!!
        val result = mpTunnelReaderWriter.read(sid, 4)
        if (result.size != 4) {
            throw TagIoException("Invalid result on data version query via MP tunnel!")
        }
        // Byte 0 becomes the middle component; after zeroing it, the big-endian int holds only the
        // other three bytes. For example, bytes 05 00 12 34 give 5 and 0x1234 (4660). The read
        // array itself is modified.
        val dc = result[0]
        result[0] = 0x00
        val buffer = ByteBuffer.wrap(result)
        return HexTriplet(protocolVersion.versionPrefix, dc.toInt(), buffer.int)
    }

    private fun incrementWriteSequenceNumber(configuration: Configuration?, configToWrite: Configuration) {
        // The previously read configuration supplies the base value when present, else the one
        // being written does. For example, 7 becomes 8, and the dirty flag is set only if the
        // value changed.
        val sequenceNumber = configuration?.getValueByName("NfcMobileAppWriteSequenceNumber")
                ?: configToWrite.getValueByName("NfcMobileAppWriteSequenceNumber")
        configToWrite.setValueByName("NfcMobileAppWriteSequenceNumber",
                (sequenceNumber as BigDecimal).add(BigDecimal.ONE) ,
                DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED)
    }

    private fun isSamePoweredDevice(deviceState: DeviceState, nfcTag: TagConnection, otherTag: TagConnection): Boolean {
        // The cheap checks run first, so the tunnel read happens only for an open state with a
        // known serial number where both tags are null tags. Any exception while reading the
        // serial number yields false instead of propagating.
        return (deviceState.deviceType == LockState.OPEN && deviceState.serialNumber != null
                && nfcTag.isNullTag && otherTag.isNullTag
                && try {
            val mpSerialNumber = mpTunnelHelper.readSerialNumber()
            deviceState.serialNumber == mpSerialNumber
        } catch (e: Exception) {
            logger.debug("Reading serial number over MP tunnel failed, when checking for powered Varntek device (%s)", e)
            false
        })
    }

    private fun hasMockClosedCrc(configuration: Configuration): Boolean {
        // Only profiles that define MockClosedCrc are checked. The erased CRC bytes are read as an
        // unsigned big integer (signum 1) so that they compare equal to the stored BigDecimal.
        if (configuration.deviceProfile.hasPropertyWithName("MockClosedCrc")) {
            val value = configuration.getValueByName("MockClosedCrc")
            val closedCrc = BigInteger(1, Crc32Util.INSTANCE.erasedCrc)
            return value == BigDecimal(closedCrc)
        }
        return false
    }

    @Throws(ConnectionException::class, ConfigurationException::class)
    private fun readConfigurationFromEeprom(configuration: Configuration, version: HexTriplet, filter: DevicePropertyFilter) {
        // If the configuration does not match the filter, nothing is read and no exception is
        // thrown.
        if (configuration.matchesFilter(filter)) {
            logger.debug("Reading configuration with version %s from device EEPROM...", version)
            val stopwatch = Stopwatch.instance.startNew()
            try {
                val eeprom = nfcReaderWriter.readEeprom()
                stopwatch.stop()
                configuration.eepromData = eeprom
                if (logger.isLoggable) {
                    logger.debug("Successfully read configuration from EEPROM in %s ms: %s", stopwatch.elapsed(TimeUnit.MILLISECONDS), configuration.description)
                }

                // A successful read can still be rejected. This exception is thrown as
                // ConfigurationException, not EepromCrcException, so the catch blocks below do not
                // handle it and it propagates unchanged.
                if (hasMockClosedCrc(configuration)) {
                    val message = "Value of MockClosedCrc is 0x" + ByteUtils.encodeHex(Crc32Util.INSTANCE.erasedCrc) + ". Device was interrupted while updating internal memory and must be powered on."
                    logger.warn(message)
                    throw ConfigurationException(configuration, EepromCrcException(eeprom, message))
                }
            } catch (e: EepromCrcException) {
                stopwatch.stop()
                // The exception carries the data read despite the bad CRC. Storing it lets callers
                // still get values such as the serial number from e.configuration.
                configuration.eepromData = e.eepromData
                if (logger.isLoggable) {
                    logger.debug("Read configuration with invalid CRC from EEPROM in %s ms: %s", stopwatch.elapsed(TimeUnit.MILLISECONDS), configuration.description)
                }
                throw ConfigurationException(configuration, e)
            } catch (e: BLECommunicationException) {
                throw ConnectionException(e, ConnectionRemedy.BLE_COMMUNICATION_ERROR)
            } catch (e: IOException) {
                throw ConnectionException(e, ConnectionRemedy.TRY_AGAIN)
            }

        }
    }

    private fun writeEeprom(configuration: Configuration?, configToWrite: Configuration) {
        val newData = configToWrite.eepromData
        val oldData = configuration?.eepromData

        try {
            // Both the old and new images are passed; the old one is null when no previously read
            // configuration was given.
            nfcReaderWriter.writeEepromValues(oldData, newData)
        } catch (e: BLECommunicationException) {
            throw ConnectionException(e, ConnectionRemedy.BLE_COMMUNICATION_ERROR)
        } catch (e: IOException) {
            throw ConnectionException(e, ConnectionRemedy.TRY_AGAIN)
        }
    }

    fun clearCachedState() {
        if (cachedState != null) {
            logger.debug("Clearing previously cached device state")
            cachedState = null
        }
    }

    @Throws(ConnectionException::class)
    fun createConfiguration(mpTunnelState: LockState, deviceVersion: HexTriplet): Configuration {
        try {
            val configuration = configFactory.createConfigurationForVersion(deviceVersion)
            // A session without a command handle or tag id is reported as UNSUPPORTED_TAG rather
            // than TRY_AGAIN.
            val tagUid = nfcReaderWriter.commandHandle?.tagId ?: throw ConnectionException("UID of tag is undefined", ConnectionRemedy.UNSUPPORTED_TAG)

            // The silence flag is recorded only while the NFC session is connected.
            val configurationFlags = if (nfcReaderWriter.isConnected) setOf(ConfigurationFlag.NFC_SILENCE_FLAG) else emptySet()
            configFactory.storeMetaData(configuration, mpTunnelState, tagUid, nfcReaderWriter.tunnelState, configurationFlags)
            return configuration
        } catch (e: IOException) {
            throw ConnectionException(e, ConnectionRemedy.TRY_AGAIN)
        } catch (e: ProfileArgumentException) {
            throw ConnectionException(e, ConnectionRemedy.PROFILE_MISMATCH)
        }

    }

    @Throws(IOException::class)
    fun queryDeviceVersion(tunnelCheckResult: ConnectionState): HexTriplet {
        val protocolQueryResult = tunnelCheckResult.protocolVersion
        val deviceVersion: HexTriplet
        // The tunnel is used only when the protocol gives a data version address and the mode is
        // open; otherwise the version is read over NFC.
        deviceVersion = if (protocolQueryResult.dataVersionAddress != null && tunnelCheckResult.mode.isOpen) {
            readDataVersionViaTunnel(protocolQueryResult)
        } else {
            nfcReaderWriter.readConfiguration()
        }
        // A zero middle component marks an uninitialized EEPROM. fetchDeviceState maps this
        // exception to EEPROM_UNINITIALIZED.
        if (deviceVersion.second == 0) throw FormattedArgumentException("Device has uninitialized EEPROM. DHV 0x%02X ", deviceVersion.second)
        return deviceVersion
    }

    fun getNfcSessionInfo(): TagType? {
        return nfcReaderWriter.tunnelState
    }

    fun readDevice(configuration: Configuration, deviceState: DeviceState, readPropertyFilter: DevicePropertyFilter) {
        try {
            readConfigurationFromEeprom(configuration, deviceState.deviceVersion, readPropertyFilter)
        } catch (e: ConfigurationException) {
            // invalid CRC: the remedy depends on whether the device is powered
            if (deviceState.deviceType.isAccessible) {
                // Only a ConfigurationException (CRC problem) gets this remedy split; connection
                // errors from the read pass through unchanged.
                throw ConnectionException("Invalid CRC on powered device: possibly interrupted firmware during update. Try again.", e, ConnectionRemedy.TRY_AGAIN)
            } else {
                throw ConnectionException("Invalid CRC on unpowered device: must power on device for automatic reinitialization or fix EEPROM data with NFC writer software.",
                        e, ConnectionRemedy.TURN_POWER_ON)
            }
        }

    }

    fun readFromMpTunnel(configuration: Configuration, propertyFilter: DevicePropertyFilter, deviceState: DeviceState) {
        // For a device state that is not open, nothing is read and the configuration is left as it
        // was.
        if (deviceState.deviceType.isOpen) {
            mpTunnelReaderWriter.readProperties(configuration, propertyFilter, deviceState.serialNumber)
            logger.debug("Successfully read from MpTunnel: $configuration")
        }
    }

    fun fetchDeviceState(): DeviceState {
        // This check comes before the cache, so a cached state is never returned without a tag
        // handle.
        val nfcTag = nfcReaderWriter.commandHandle ?: throw ConnectionException("Not connected to a tag", ConnectionRemedy.UNSUPPORTED_TAG)

        val cache = cachedState
        if (cache != null) {
            // A cached state is reused when it is the identical tag object, a non-null tag with
            // the same UID, or the same powered device seen through null tags. Each reuse restarts
            // the timer, so repeated calls keep it alive.
            if (!cache.isExpired) {
                if (cache.nfcTag === nfcTag) {
                    logger.debug("Reusing device state used %s ms ago while still being connected to same NFC tag", cache.elapsedTime(TimeUnit.MILLISECONDS))
                    cache.resetTimer()
                    return cache.deviceState
                } else if (!nfcTag.isNullTag && nfcTag.isSameTag(cache.nfcTag)) {
                    logger.debug("Reusing device state used %s ms ago on reconnect to NFC tag with same UUID", cache.elapsedTime(TimeUnit.MILLISECONDS))
                    cache.resetTimer()
                    return cache.deviceState
                } else if (isSamePoweredDevice(cache.deviceState, cache.nfcTag, nfcTag)) {
                    // The new tag is stored so the next call matches on identity and skips the
                    // tunnel serial number read.
                    cache.nfcTag = nfcTag
                    logger.debug("Reusing device state used %s ms ago on reconnect to same powered VAV-compact device", cache.elapsedTime(TimeUnit.MILLISECONDS))
                    cache.resetTimer()
                    return cache.deviceState
                }
            } else {
                logger.debug("Previously read device state has expired")
                cachedState = null
            }
        }

        val sw = Stopwatch.instance.startNew()
        val tunnelCheckResult = mpTunnelHelper.queryConnectionState()
        logger.debug("Testing MP tunnel state took %s ms", sw.elapsed(TimeUnit.MILLISECONDS))

        // variables for device state
        val deviceVersion: HexTriplet
        // Stays UNKNOWN when the tunnel supplied the serial number, because the EEPROM is not read
        // then.
        var crcState = DeviceState.EepromCrcState.UNKNOWN
        var serialNumber: SerialNumber?
        var configuration: Configuration? = null

        try {
            deviceVersion = queryDeviceVersion(tunnelCheckResult)
            // serial number from MP tunnel, if available
            serialNumber = tunnelCheckResult.serialNumber.orNull()
            if (serialNumber == null) {
                // create configuration
                configuration = createConfiguration(tunnelCheckResult.mode, deviceVersion)
                try {
                    // read serial number from EEPROM
                    val filter = MpSerialNumberFilter
                    // MpSerialNumberFilter limits the read to the serial number property, so this
                    // configuration is only partly filled.
                    readConfigurationFromEeprom(configuration, deviceVersion, filter)
                    // extract serial number
                    serialNumber = configuration.serialNumber
                    crcState = DeviceState.EepromCrcState.VALID
                } catch (e: ConfigurationException) {
                    logger.warn("Invalid CRC, continue with serial number from unverified configuration")
                    serialNumber = e.configuration.serialNumber
                    crcState = DeviceState.EepromCrcState.INVALID
                    // With a bad CRC the serial number is still used, but the configuration is not
                    // kept in the DeviceState. When the tunnel gives the serial number,
                    // configuration also stays null.
                    configuration = null
                }

            }
        } catch (e: FormattedArgumentException) {
            throw ConnectionException(e, ConnectionRemedy.EEPROM_UNINITIALIZED)
        } catch (e: ConnectionException) {
            // just re-throw
            throw e
        } catch (e: BLECommunicationException) {
            throw ConnectionException(e, ConnectionRemedy.BLE_COMMUNICATION_ERROR)
        } catch (e: IOException) {
            throw ConnectionException(e, ConnectionRemedy.TRY_AGAIN)
        }

        logger.debug("Target device has serial number %s", serialNumber)
        val deviceState = DeviceState(deviceVersion, serialNumber, configuration, tunnelCheckResult, crcState)
        // The state is cached even when the CRC was invalid; it is tied to the tag handle checked
        // at entry.
        cachedState = DeviceStateCache(deviceState, nfcTag)
        return deviceState
    }

    fun setNfcReaderWriter(nfcReaderWriter: DeviceSession) {
        this.nfcReaderWriter = nfcReaderWriter
    }

    fun disconnect() {
        nfcReaderWriter.disconnect()
    }

    fun writeConfiguration(configuration: Configuration?, configToWrite: Configuration) {
        // Unmodified configurations cause no write and leave the sequence number unchanged.
        if (configToWrite.isModified) {
            // The sequence number is bumped before the write, so the new value becomes part of the
            // EEPROM image passed to writeEeprom.
            incrementWriteSequenceNumber(configuration, configToWrite)
            if (logger.isLoggable) logger.debug("Writing configuration to EEPROM: %s", configToWrite.description)
            writeEeprom(configuration, configToWrite)
        }
    }

    fun writeToMpTunnel(configToWrite: Configuration, propertyFilter: DevicePropertyFilter, deviceState: DeviceState) {
        // Tunnel writes are skipped for states that are not open; the EEPROM write in
        // writeConfiguration is separate.
        if (deviceState.deviceType.isOpen) {
            mpTunnelReaderWriter.write(configToWrite, propertyFilter)
        }
    }

    /**
     * The timer starts when the entry is created. nfcTag is mutable so a reconnect to the same
     * powered device can rebind the entry.
     */
    class DeviceStateCache(val deviceState: DeviceState, var nfcTag: TagConnection) {

        private val stopwatch: Stopwatch = Stopwatch.instance.startNew()

        fun elapsedTime(timeUnit: TimeUnit): Long {
            return stopwatch.elapsed(timeUnit)
        }

        fun resetTimer(): Stopwatch {
            // Restarting from zero gives the entry another full 10 seconds.
            return stopwatch.reset().start()
        }

        val isExpired: Boolean
            get() = stopwatch.elapsed(TimeUnit.MILLISECONDS) > 10000
    }

    // selects only the MP serial number property
    private object MpSerialNumberFilter : DevicePropertyFilter {

        /**
         * Matches by exact property name; every other property is excluded.
         */
        override fun includes(p: DeviceProperty): Boolean {
            return p.propertyName == "DeviceMpSerialNumber"
        }
    }

    companion object {
        private val logger = AppLog.TaggedLogger(MpTunnelDevice::class.java)
    }

}
