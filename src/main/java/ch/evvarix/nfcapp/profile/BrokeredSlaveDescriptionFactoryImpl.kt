/*
 * Works out which brokered slaves a device profile carries, using a table of descriptors keyed by
 * profile file name. For a profile, each descriptor whose name matches is checked against the
 * profile's properties. A missing serial-number mirror property drops the descriptor. Missing
 * brokered properties are logged and left out, and the rest become MirroredSlaveDeviceProperty
 * objects. getExactlyOneBrokeredSlaveForType narrows that result to one slave type and rejects
 * zero or several matches, and setBrokeredSlaveDescriptors swaps the table for all later calls on
 * the same instance.
 */
package ch.evvarix.nfcapp.profile

import androidx.annotation.Keep
import ch.ergon.android.util.AppLog.TaggedLogger

@Keep
class BrokeredSlaveDescriptionFactoryImpl : BrokeredSlaveDescriptionFactory {
    companion object {
        private val LOG = TaggedLogger(BrokeredSlaveDescriptionFactoryImpl::class.java)
    }

    /**
     * One profile name may appear more than once, once per slave type; for example, 290010 has a
     * GENERIC and a MID_SENSOR entry. In each map the key is the name given to the mirrored
     * property and the value is the profile property it resolves to. Most entries map a name to
     * itself, but the last maps "default.1" to ThermalEnergyMeterHealthStatus.
     */
    @Keep
    private var brokeredSlaveDescriptors: List<BrokeredSlaveDescriptor> = listOf(
            BrokeredSlaveDescriptor(
                    "PROFILE_DDV_06_290010.xml",
                    SlaveType.GENERIC,
                    "ActuatorMpSerialNumber",
                    mapOf(
                            "CollectiveActuatorDeviceErrorStatus" to "CollectiveActuatorDeviceErrorStatus",
                            "ActuatorDeviceStatus" to "ActuatorDeviceStatus")),

            BrokeredSlaveDescriptor(
                    "PROFILE_DDV_06_290010.xml",
                    SlaveType.MID_SENSOR,
                    "WaterFlowSensorComponentSerialNumber",
                    mapOf(
                            "CollectiveWaterFlowSensorDeviceErrorStatus" to "CollectiveWaterFlowSensorDeviceErrorStatus",
                            "ThermalEnergyMeterSensorsErrorStatus" to "ThermalEnergyMeterSensorsErrorStatus")),

            BrokeredSlaveDescriptor(
                    "PROFILE_DDV_06_290040.xml",
                    SlaveType.MID_SENSOR,
                    "WaterFlowSensorComponentSerialNumber",
                    mapOf(
                            "CollectiveWaterFlowSensorDeviceErrorStatus" to "CollectiveWaterFlowSensorDeviceErrorStatus",
                            "ThermalEnergyMeterSensorsErrorStatus" to "ThermalEnergyMeterSensorsErrorStatus")),

            BrokeredSlaveDescriptor(
                    "PROFILE_DDV_06_290011.xml",
                    SlaveType.GENERIC,
                    "ActuatorMpSerialNumber",
                    mapOf(
                            "CollectiveActuatorDeviceErrorStatus" to "CollectiveActuatorDeviceErrorStatus",
                            "ActuatorDeviceStatus" to "ActuatorDeviceStatus")),

            BrokeredSlaveDescriptor(
                    "PROFILE_DDV_06_290011.xml",
                    SlaveType.MID_SENSOR,
                    "WaterFlowSensorComponentSerialNumber",
                    mapOf(
                            "CollectiveWaterFlowSensorDeviceErrorStatus" to "CollectiveWaterFlowSensorDeviceErrorStatus",
                            "ThermalEnergyMeterSensorsErrorStatus" to "ThermalEnergyMeterSensorsErrorStatus")),

            BrokeredSlaveDescriptor(
                    "PROFILE_DDV_06_290041.xml",
                    SlaveType.MID_SENSOR,
                    "WaterFlowSensorComponentSerialNumber",
                    mapOf(
                            "CollectiveWaterFlowSensorDeviceErrorStatus" to "CollectiveWaterFlowSensorDeviceErrorStatus",
                            "ThermalEnergyMeterSensorsErrorStatus" to "ThermalEnergyMeterSensorsErrorStatus")),

            BrokeredSlaveDescriptor(
                    "PROFILE_DDV_06_290012.xml",
                    SlaveType.GENERIC,
                    "ActuatorMpSerialNumber",
                    mapOf(
                            "CollectiveActuatorDeviceErrorStatus" to "CollectiveActuatorDeviceErrorStatus",
                            "ActuatorDeviceStatus" to "ActuatorDeviceStatus")),

            BrokeredSlaveDescriptor(
                    "PROFILE_DDV_06_290012.xml",
                    SlaveType.MID_SENSOR,
                    "WaterFlowSensorComponentSerialNumber",
                    mapOf(
                            "CollectiveWaterFlowSensorDeviceErrorStatus" to "CollectiveWaterFlowSensorDeviceErrorStatus",
                            "ThermalEnergyMeterSensorsErrorStatus" to "ThermalEnergyMeterSensorsErrorStatus")),

            BrokeredSlaveDescriptor(
                    "PROFILE_DDV_06_290042.xml",
                    SlaveType.MID_SENSOR,
                    "WaterFlowSensorComponentSerialNumber",
                    mapOf(
                            "CollectiveWaterFlowSensorDeviceErrorStatus" to "CollectiveWaterFlowSensorDeviceErrorStatus",
                            "ThermalEnergyMeterSensorsErrorStatus" to "ThermalEnergyMeterSensorsErrorStatus")),

            BrokeredSlaveDescriptor(
                    "PROFILE_DDV_06_BADA55.xml",
                    SlaveType.MID_SENSOR,
                    "TEM_WaterFlowSensorComponentSerialNumber",
                    mapOf(
                            "default.1" to "ThermalEnergyMeterHealthStatus"))
    )

    /**
     * Selects which descriptions getExactlyOneBrokeredSlaveForType keeps; the order of the result
     * list follows the descriptor table, not this enum.
     */
    enum class SlaveType {
        MID_SENSOR,
        GENERIC
    }

    private fun getBrokeredSlaveDescriptions(brokeredSlaveDescriptorsForProfile: List<BrokeredSlaveDescriptor>, deviceProfile: DeviceProfile): List<BrokeredSlaveDescription> {
        val list = mutableListOf<BrokeredSlaveDescription>()
        // Matching is exact string equality against the profile's name, so a profile with no table
        // entry gives an empty list rather than an error.
        val brokeredSlaves = brokeredSlaveDescriptorsForProfile.filter { it -> it.profileName == deviceProfile.name }

        for (brokeredSlave in brokeredSlaves) {
            // The whole descriptor is skipped here, because the description built below needs
            // getPropertyByName on this serial property.
            if (!deviceProfile.hasPropertyWithName(brokeredSlave.serialNumberMirrorPropertyName)) {
                LOG.errorMessage("Mirrored serialNumber property for slave (${brokeredSlave.serialNumberMirrorPropertyName}) does not exist in profile ${deviceProfile.name}")
                continue
            }

            // This step only logs: the missing property names are joined into one message, and
            // nothing is logged when every property exists.
            brokeredSlave.mirroredAndBrokeredSlaveDeviceProperties
                    .filterValues { !deviceProfile.hasPropertyWithName(it) }.values
                    .map { "Property $it defined as brokered property ist not defined in profile ${deviceProfile.name}. Property is ignored." }
                    .also { if (it.isNotEmpty()) LOG.errorMessage(it.joinToString()) }

            // Each remaining entry keeps the map key as its name and carries the profile property
            // named by the map value; for example, "default.1" carries the
            // ThermalEnergyMeterHealthStatus property.
            val mirroredSlaveDeviceProperties = brokeredSlave.mirroredAndBrokeredSlaveDeviceProperties
                    .filterValues { deviceProfile.hasPropertyWithName(it) }
                    .map { (name, property) -> MirroredSlaveDeviceProperty(name, deviceProfile.getPropertyByName(property)) }
                    .toList()


            // A description is still added when no brokered property survived the filter, so its
            // mirrored property list may be empty.
            list.add(BrokeredSlaveDescription(
                    brokeredSlave.slaveType,
                    deviceProfile.getPropertyByName(brokeredSlave.serialNumberMirrorPropertyName),
                    mirroredSlaveDeviceProperties))
        }
        return list
    }

    override fun getBrokeredSlaveDescriptions(deviceProfile: DeviceProfile): List<BrokeredSlaveDescription> =
            getBrokeredSlaveDescriptions(brokeredSlaveDescriptors, deviceProfile)

    /**
     * Goes through the public overload, so a table set by setBrokeredSlaveDescriptors applies. For
     * example, PROFILE_DDV_06_290010.xml with all its properties present has one MID_SENSOR entry,
     * which is returned.
     */
    override fun getExactlyOneBrokeredSlaveForType(deviceProfile: DeviceProfile, slaveType: SlaveType): BrokeredSlaveDescription {
        val brokeredSlaves = getBrokeredSlaveDescriptions(deviceProfile)
                .filter { brokeredSlave -> brokeredSlave.slaveType == slaveType }

        // This also covers a descriptor that exists in the table but was skipped because the
        // profile lacks its serial-number mirror property.
        if (brokeredSlaves.isEmpty()) {
            throw InvalidProfileException("Profile ${deviceProfile.name} does not have a configured slave of type ${slaveType}. ")
        }

        // This happens when the table lists the same profile name and slave type twice and both
        // pass the property check.
        if (brokeredSlaves.size > 1) {
            throw InvalidProfileException("For profile ${deviceProfile.name} more than one slave of type $slaveType is configured")
        }

        return brokeredSlaves.first()
    }

    /**
     * Replaces the table outright without merging, and does not touch results already returned.
     */
    fun setBrokeredSlaveDescriptors(
            descriptors: List<BrokeredSlaveDescriptor>) {
        this.brokeredSlaveDescriptors = descriptors
    }
}
