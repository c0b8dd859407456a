/*
 * Builds cloud upload requests from device configurations: device data, brokered slave data,
 * brokered network listings, report generation and event log messages. Every request is built
 * around the connection status from cloudConnectorFactory, and when that status is null the
 * request is simply not created. Device data requests share one flow through buildRequests, which
 * adds the main device request, then one request per brokered slave, then a single network
 * request. That flow produces nothing when the configuration's metadata lacks a commissioning
 * timestamp.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceNetworkV2.NetworkDevice
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSample
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSampleBuilder
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import ch.evvarix.nfcapp.model.config.AppInstanceId
import ch.evvarix.nfcapp.model.config.Configuration
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactory
import ch.ergon.android.util.AppLog.TaggedLogger

class DefaultCloudRequestCreator(
        private val valueMapper: DeviceDataSampleBuilder,
        private val configurationFactory: ConfigurationFactory,
        private val cloudConnectorFactory: CloudConnectorFactory,
        private val brokeredSlaveDescriptionFactory: BrokeredSlaveDescriptionFactory
) : CloudRequestFactory {

    /**
     * The same configuration serves as both the identity source and the value source, and the app
     * instance id becomes the correlation id.
     */
    override fun createDeviceDataRequests(configuration: Configuration): List<CloudRequest> {
        return buildRequests(configuration, configuration, configuration.appId)
    }

    /**
     * Returns null without a connection status; stamped with the current time, unlike device data
     * requests, which carry the commissioning timestamp.
     */
    override fun createReportRequest(reportRequest: GenerateReportRequest): CloudRequest? {
        return cloudConnectorFactory.fetchConnectionStatus()?.let {
            CloudRequest(it, System.currentTimeMillis()).apply {
                cloudDevice = reportRequest.cloudDevice
                type = CloudRequest.RequestType.GEN_REPORT
                cloudRequestPayload = CloudPayload(reportRequest)
                correlationIdValue = reportRequest.correlationId.value
            }
        }
    }

    /**
     * The merged configuration supplies device identity and the commissioning timestamp, while
     * only the merged changed properties become uploaded values; the correlation id comes from the
     * old configuration.
     */
    override fun createRangeRequests(oldConfiguration: Configuration, newConfiguration: Configuration, onlyChangedProperties: Boolean): List<CloudRequest> {
        val originalConfiguration = configurationFactory.mergeConfigurations(oldConfiguration, newConfiguration)
        val valueChanges = configurationFactory.mergeChangedProperties(oldConfiguration, newConfiguration, onlyChangedProperties)
        return buildRequests(originalConfiguration, valueChanges, oldConfiguration.appId)
    }

    /**
     * Uses the caller's timestamp and sets neither a cloud device nor a correlation id.
     */
    override fun createEventLogRequest(timestamp: Long, content: AssistantEventLogEntry): CloudRequest? {
        return cloudConnectorFactory.fetchConnectionStatus()?.let {
            CloudRequest(it, timestamp).apply {
                type = CloudRequest.RequestType.EVENT_LOG_MESSAGE
                cloudRequestPayload = CloudPayload(content)
            }
        }
    }

    /**
     * Request order is main device first, then slaves, then the broker network request. Without a
     * commissioning timestamp the result is an empty list, since every request is stamped with it.
     */
    private fun buildRequests(originalConfiguration: Configuration, configuration: Configuration, correlationId: AppInstanceId): List<CloudRequest> {
        val commissioningTimestamp = originalConfiguration.metaData?.getTimestamp()?.time
        return if (commissioningTimestamp == null) {
            listOf()
        } else {
            val requests = mutableListOf<CloudRequest>()
            // A null request, meaning there is no connection, adds nothing to the list.
            requests += createDeviceDataRequest(getDeviceDataSample(configuration, originalConfiguration), CloudDevice(originalConfiguration), commissioningTimestamp, correlationId)?.let { listOf(it) }.orEmpty()
            addSlaveRequests(requests, configuration, commissioningTimestamp, correlationId)
            addBrokerRequest(requests, configuration, commissioningTimestamp, correlationId)
            requests
        }
    }

    private fun getDeviceDataSample(configuration: Configuration, originalConfiguration: Configuration): DeviceDataSample = valueMapper.buildUploadSample(configuration, originalConfiguration)

    /**
     * Does nothing when the profile has no brokered slaves or the broker has no serial number.
     * Sub-device serials are read from each mirrored slave value, empty strings are dropped, and
     * the broker entry goes last. Example: for two slaves, where one value is an empty string, the
     * list holds one subdevice and then the broker.
     */
    private fun addBrokerRequest(requests: MutableList<CloudRequest>, configuration: Configuration, commissioningTimestamp: Long, correlationId: AppInstanceId) {
        val brokeredSlaveDescriptions = brokeredSlaveDescriptionFactory.getBrokeredSlaveDescriptions(configuration.deviceProfile)
        if (brokeredSlaveDescriptions.isEmpty()) return
        val brokerNetworkDevice = NetworkDevice().apply { address = "broker" }
        val brokerSerialNumber = configuration.serialNumber ?: return
        brokerNetworkDevice.serialNumber = brokerSerialNumber.toShortString()
        val subDevices = brokeredSlaveDescriptions
                .mapNotNull { configuration.getValue(it.mirroredSlaveSerial) }
                .filter { it is SerialNumber || (it as String).isNotEmpty() }
                .map { sub ->
                    val subNetworkDevice = NetworkDevice().apply { address = "subdevice" }
                    val subSerialNumber = if (sub is SerialNumber) sub.toShortString() else sub as String
                    subNetworkDevice.serialNumber = subSerialNumber
                    subNetworkDevice
                }.toMutableList().apply { add(brokerNetworkDevice) }
        createBrokeredNetworkRequest(subDevices, CloudDevice(configuration), commissioningTimestamp, correlationId)?.let { requests.add(it) }
    }

    /**
     * Each slave is handled on its own, so a CloudException skips only that slave. It is logged as
     * an error for a complete configuration, and otherwise at info level as an unpowered device.
     */
    private fun addSlaveRequests(requests: MutableList<CloudRequest>, configuration: Configuration, commissioningTimestamp: Long, correlationId: AppInstanceId) {
        brokeredSlaveDescriptionFactory.getBrokeredSlaveDescriptions(configuration.deviceProfile).forEach {
            try {
                val cloudDevice = CloudDevice(configuration, it)
                requests += createDeviceDataRequest(valueMapper.buildBrokeredSample(configuration, it), cloudDevice, commissioningTimestamp, correlationId)?.let { listOf(it) } ?: listOf()
            } catch (e: CloudException) {
                if (configuration.isComplete) {
                    log.errorMessage(e.message)
                } else {
                    log.info("Creating slave data upload request failed for unpowered device", e.message)
                }
            }
        }
    }

    /**
     * Returns null when no connection status is available.
     */
    private fun createDeviceDataRequest(deviceDataSample: DeviceDataSample, cloudDevice: CloudDevice, commissioningTimestamp: Long, correlationId: AppInstanceId): CloudRequest? {
        return cloudConnectorFactory.fetchConnectionStatus()?.let {
            CloudRequest(it, commissioningTimestamp).apply {
                this.cloudDevice = cloudDevice
                cloudRequestPayload = CloudPayload(deviceDataSample)
                type = CloudRequest.RequestType.DEVICE_DATA
                correlationIdValue = correlationId.value
            }
        }
    }

    /**
     * The payload is the list of network devices, with the broker entry last.
     */
    private fun createBrokeredNetworkRequest(subDevices: List<NetworkDevice>, cloudDevice: CloudDevice, commissioningTimestamp: Long, correlationId: AppInstanceId): CloudRequest? =
            cloudConnectorFactory.fetchConnectionStatus()?.let {
                CloudRequest(it, commissioningTimestamp).apply {
                    this.cloudDevice = cloudDevice
                    cloudRequestPayload = CloudPayload(subDevices)
                    type = CloudRequest.RequestType.BROKERED_NETWORK_INFORMATION
                    correlationIdValue = correlationId.value
                }
            }

    companion object {
        /**
         * A single logger shared by all instances.
         */
        private val log = TaggedLogger(DefaultCloudRequestCreator::class.java)
    }
}
