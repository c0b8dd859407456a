/*
 * Builds Configuration objects for a DeviceProfile, either looked up by version through the
 * DeviceProfileLoader or passed in directly, and creates simulated configurations for fake scans.
 * Every new configuration goes through createConfiguration, which may reset its not-on-device
 * properties to defaults and then hands it to the receiver taken from the application context. The
 * merge methods create a fresh configuration and copy values from two configurations that share
 * one profile. storeMetaData attaches scan results and clears non-EEPROM values when the lock
 * state is not accessible. FakeScanHelper turns a configuration's completeness and connection
 * flags into the option set used by applyFakeScanParams.
 */
package ch.evvarix.nfcapp.model.config

import android.content.Context
import androidx.annotation.Keep
import ch.evvarix.nfcapp.devcom.impl.LockState
import ch.evvarix.nfcapp.devcom.impl.TagType
import ch.evvarix.nfcapp.di.ConfigReceiverProvider
import ch.evvarix.nfcapp.model.config.impl.ConfigurationImpl
import ch.evvarix.nfcapp.model.config.impl.DirtyFlagMode
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProfileLoader
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import com.google.common.base.Preconditions.checkArgument
import java.math.BigDecimal
import java.util.EnumSet

/**
 * Value written to "Setpoint" when a fake scan uses FORCED_SETPOINT.
 */
private val MIN_SETPOINT_VALUE = BigDecimal(-32000)

class ConfigurationFactory(
    private val context: Context,
    private val deviceProfileFactory: DeviceProfileLoader
) {

    // POWERED selects LockState.OPEN and its absence selects OFFLINE, with a placeholder tag UUID
    // and no chip type; storeMetaData may then reset non-EEPROM properties if the chosen state is
    // not accessible.
    private fun applyFakeScanParams(config: Configuration, fakeScanParams: EnumSet<FakeScanOption>) {
        storeMetaData(
            config,
            if (fakeScanParams.contains(FakeScanOption.POWERED)) LockState.OPEN else LockState.OFFLINE,
            "FAKE_TAG_UUID",
            null
        )

        val deviceModel = config.deviceProfile
        // Properties are only written when the profile defines them. READ_ONLY gives 1 and its
        // absence gives 0.
        if (deviceModel.hasPropertyWithName("SelectNfcAccessType")) {
            config.setValueByName(
                "SelectNfcAccessType",
                if (fakeScanParams.contains(FakeScanOption.READ_ONLY)) BigDecimal(1) else BigDecimal(0),
                DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET
            )
        }
        if (fakeScanParams.contains(FakeScanOption.FORCED_SETPOINT) && deviceModel.hasPropertyWithName("Setpoint")
        ) {
            config.setValueByName("Setpoint", MIN_SETPOINT_VALUE, DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET)
        }
    }

    /**
     * Fills the [ch.evvarix.nfcapp.model.config.Configuration] with the output/result from the scan device call.
     */
    fun storeMetaData(
        configuration: Configuration,
        tunnelState: LockState,
        tagUUID: String,
        nfcChipType: TagType?,
        deviceFeatures: Set<ConfigurationFlag> = emptySet()
    ) {
        // build() returns a copy, so the builder's own instance is never stored in the
        // configuration.
        configuration.metaData = MetaData.Builder()
            .withCurrentTimestamp()
            .withPowerState(tunnelState)
            .withTagUUID(tagUUID)
            .withNfcChipType(nfcChipType)
            .withDeviceFeatures(deviceFeatures)
            .build()
        // Only properties this configuration has and whose access mode lacks EEPROM access are
        // reset to defaults.
        if (!tunnelState.isAccessible()) {
            configuration.resetToDefaults(NonEepromPropertyFilter(configuration))
        }
    }

    // The version overload resets every property, because AcceptAllPropertyFilter includes all of
    // them.
    @Keep
    fun createSimulatedConfiguration(version: HexTriplet, fakeScanParams: EnumSet<FakeScanOption>): Configuration =
        createSimulatedConfiguration(deviceProfileFactory.findDeviceProfileByVersion(version), AcceptAllPropertyFilter, fakeScanParams)

    fun createConfigurationForVersion(version: HexTriplet): Configuration =
        createConfiguration(deviceProfileFactory.findDeviceProfileByVersion(version))

    fun createConfigurationFromProfile(profile: DeviceProfile): Configuration = createConfiguration(profile)


    /**
     * Returns a new configuration which has the provided device profile. After the configuration was initialized, the injector from the
     * [ConfigReceiverProvider] is invoked passing it the newly built configuration.
     */
    fun createConfiguration(deviceProfile: DeviceProfile, initializeDummyVariables: Boolean = true): Configuration {
        // The application context must implement ConfigReceiverProvider, otherwise the cast throws
        // ClassCastException. The receiver sees the configuration only after the optional default
        // reset of not-on-device properties.
        val newConfiguration = ConfigurationImpl(deviceProfile)
        if (initializeDummyVariables) newConfiguration.resetToDefaults(NotOnDevicePropertyFilter)
        (context.applicationContext as ConfigReceiverProvider).receiver.applyConfig(newConfiguration)
        return newConfiguration
    }

    /**
     * Merges a newly read configuration with an existing one into a new configuration.
     * @param oldConfiguration The original configuration present before the transaction
     * @param newConfiguration The configuration after the transaction
     * @param changedDataOnly If true: Only the changed values and the values writable in oldConfiguration
     * are taken from newConfiguration. If false: All values of newConfiguration are taken.
     */
    fun mergeChangedProperties(
        oldConfiguration: Configuration,
        newConfiguration: Configuration,
        changedDataOnly: Boolean
    ): Configuration {
        val configuration: Configuration
        val properties = oldConfiguration.deviceProfile
        // Guava's checkArgument throws IllegalArgumentException when the profiles differ, so both
        // configurations must come from the same profile.
        checkArgument(
            properties == newConfiguration.deviceProfile,
            "Device profiles don't match"
        )

        // The result starts from createConfiguration, so any property skipped below keeps whatever
        // that call left in place.
        configuration = createConfiguration(properties)
        for (property in properties.properties) {
            val value = newConfiguration.getValue(property)
            // Null values are never copied. With changedDataOnly true, a property that is
            // read-only in the old configuration and holds 5 in both is skipped, while the same
            // value is copied if the property is writable or the new value is 6.
            if (value != null && (!changedDataOnly || oldConfiguration.isPropertyWritable(property) || value != oldConfiguration.getValue(
                    property
                ))
            ) {
                configuration.setPropertyValue(property, value, DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET)
            }
        }
        return configuration
    }

    /**
     * Merges a newly read configuration with an existing one into a new configuration.
     * @param oldConfiguration The original configuration present before the transaction
     * @param newConfiguration The configuration after the transaction
     * Values present in newConfiguration take precedence, missing ones are taken from oldConfiguration.
     * The metadata is copied from newConfiguration.
     */
    fun mergeConfigurations(oldConfiguration: Configuration, newConfiguration: Configuration): Configuration {
        val configuration: Configuration
        val properties = oldConfiguration.deviceProfile

        checkArgument(properties == newConfiguration.deviceProfile, "Device profiles don't match")

        configuration = createConfiguration(properties)
        // Metadata comes only from the new configuration and stays null if it has none.
        configuration.metaData = newConfiguration.metaData?.copy()
        for (property in properties.properties) {

            val value = newConfiguration.getValue(property) ?: oldConfiguration.getValue(property)

            configuration.setPropertyValue(property, value, DirtyFlagMode.CLEAR_DIRTY_FLAG_IF_SET)
        }
        return configuration
    }

    fun createSimulatedConfiguration(
        deviceProfile: DeviceProfile,
        setSampleValueFilter: DevicePropertyFilter,
        fakeScanParams: EnumSet<FakeScanOption>
    ): Configuration =
        createConfiguration(deviceProfile).apply {
            // Defaults are applied before the fake scan options, so the forced setpoint and access
            // type are not overwritten by the reset.
            resetToDefaults(setSampleValueFilter)
            applyFakeScanParams(this, fakeScanParams)
        }


    private object NotOnDevicePropertyFilter : DevicePropertyFilter {
        override fun includes(property: DeviceProperty): Boolean = property.accessMode.isNotOnDevice
    }

    // The hasProperty check keeps the reset limited to properties actually present in this
    // configuration.
    private class NonEepromPropertyFilter(private val configuration: Configuration) : DevicePropertyFilter {
        override fun includes(property: DeviceProperty): Boolean =
            configuration.hasProperty(property) && !property.accessMode.hasEepromAccess()

    }

    private object AcceptAllPropertyFilter : DevicePropertyFilter {
        override fun includes(property: DeviceProperty) = true
    }

    // POWERED, READ_ONLY and FORCED_SETPOINT are read by applyFakeScanParams.
    enum class FakeScanOption {
        UNPOWERED,
        FORCED_SETPOINT,
        READ_ONLY,
        POWERED,
    }

    companion object FakeScanHelper {
        /**
         * Complete and connected gives POWERED and READ_ONLY. Complete only gives POWERED. Neither
         * gives an empty set. Connected but incomplete gives READ_ONLY.
         */
        @JvmStatic
        fun fakeScanParamsOf(config: Configuration): EnumSet<FakeScanOption> =
            if (config.isComplete && config.isConnected) {
                EnumSet.of(FakeScanOption.POWERED, FakeScanOption.READ_ONLY)
            } else if (config.isComplete) {
                EnumSet.of(FakeScanOption.POWERED)
            } else if (!config.isConnected) {
                EnumSet.noneOf(FakeScanOption::class.java)
            } else {
                EnumSet.of(FakeScanOption.READ_ONLY)
            }
    }

}
