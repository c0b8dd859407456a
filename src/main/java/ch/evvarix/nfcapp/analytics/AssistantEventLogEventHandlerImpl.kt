/*
 * Builds analytics log entries for app crashes, cloud uploads and device workflow steps, and hands
 * each one to an AnalyticsPublisher. Every entry starts from createBaseBuilder, which stamps the
 * app version, debug flag, gateway address, Android build fields and free memory. Workflow and
 * device paths then add device details from a Configuration and/or ConnectionState through
 * applyDeviceDetails. Failure paths map the exception's root cause to an ErrorId. Each public
 * handler builds one entry and publishes it at once, with nothing kept between calls, and crash
 * and upload-failure durations count from the shared appStartMillis.
 */
package ch.evvarix.nfcapp.analytics

import android.content.Context
import android.nfc.TagLostException
import android.os.Build
import at.cisc.gatewaycommunicationlibrary.acl.exception.BLECommunicationException
import at.cisc.gatewaycommunicationlibrary.acl.exception.ConverterException
import at.cisc.gatewaycommunicationlibrary.acl.exception.NFCChipException
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry.Builder
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry.ErrorId
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry.EventId
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.application.AppVersionProvider
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings.CloudEventContext
import ch.evvarix.nfcapp.assistantlog.ConnectionException
import ch.evvarix.nfcapp.assistantlog.ConnectionException.ConnectionRemedy
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.devcom.impl.ConnectionState
import ch.evvarix.nfcapp.devcom.impl.EepromCrcException
import ch.evvarix.nfcapp.devcom.impl.MpException
import ch.evvarix.nfcapp.devcom.impl.TagNotConnectedException
import ch.evvarix.nfcapp.devcom.impl.TagType
import ch.evvarix.nfcapp.model.config.AppInstanceId
import ch.evvarix.nfcapp.model.config.Configuration
import ch.evvarix.nfcapp.profile.ProfileArgumentException
import com.google.common.base.Strings
import com.google.common.base.Throwables
import java.util.Date

/**
 * Build AssistantEventLogEntry based on an existing NfcApp Configuration Interface,
 * and send it through to the assistant event log client.
 */
class AssistantEventLogEventHandlerImpl
/**
 * The publisher receives every built entry; applicationAdvisor supplies the version text and
 * preferences, and context is used for the package manager and the external storage query.
 */
constructor(assistantEventLogClient: AnalyticsPublisher,
            private val applicationAdvisor: AppVersionProvider,
            private val context: Context
) : AssistantEventLogEventHandler {

    // Every handler publishes through this single reference.
    private val client: AnalyticsPublisher = assistantEventLogClient
    // The preferences object is fetched once at construction; each base builder later reads the
    // debug flag and gateway from this same reference.
    private val preferences: ApplicationPreferences = applicationAdvisor.preferences

    // Records a failed cloud upload by wrapping type, HTTP code and payload into a CloudException
    // message set as the root exception, with success false and duration measured from
    // appStartMillis.
    private fun createCloudUploadFailedBuilder(eventId: EventId,
                                               payload: String?,
                                               eventType: String?,
                                               httpErrorCode: Int,
                                               context: CloudEventContext?): AssistantEventLogEntry.Builder {
        val startTime = Date()
        // Kotlin templates print null inputs as "null", so a missing payload yields
        // "Payload:(null)"; with type X and code 500 the text reads "CloudUpload request (type: X)
        // failed (httpErrorCode: 500)...".
        val message = "CloudUpload request (type: $eventType) failed (httpErrorCode: $httpErrorCode). Payload:($payload)"
        return createBaseBuilder()
                .setEventId(eventId)
                .setEventTimestamp(startTime)
                .setEventDuration(startTime.time - appStartMillis)
                .setRootException(CloudException(message))
                .setContext(context?.value)
                .setSuccess(false)
    }

    // Same shape as the failure builder but with success true and no duration; the message is
    // still carried as a CloudException root exception.
    private fun createCloudUploadSucceededBuilder(eventId: EventId,
                                                  payload: String?,
                                                  eventType: String?,
                                                  context: CloudEventContext?): Builder {
        val startTime = Date()
        val message = "CloudUpload request (type: $eventType) succeeded. Payload:($payload)"
        return createBaseBuilder()
                .setEventId(eventId)
                .setEventTimestamp(startTime)
                .setRootException(CloudException(message))
                .setContext(context?.value)
                .setSuccess(true)
    }

    // Creates a fresh builder on every call, so device, memory and installer values reflect the
    // moment each event is logged; the app version comes from appending the version to an empty
    // string.
    private fun createBaseBuilder(): AssistantEventLogEntry.Builder {
        // May be null when no gateway is set; the address then becomes an empty string, as does a
        // null address inside it.
        val gatewayInfo = preferences.protocolHandler
        val packageManager = context.packageManager
        // The installer name is null when unknown, and the elvis fallback turns that, or a missing
        // package manager, into "UNKNOWN".
        val installationSource = packageManager?.getInstallerPackageName(context.packageName) ?: "UNKNOWN"
        return AssistantEventLogEntry.Builder()
                .setAppVersion(applicationAdvisor.appendVersion(""))
                .setDebugMode(preferences.isDebugModeActive())
                .setBluetoothConverterAddress(if (gatewayInfo != null) Strings.nullToEmpty(gatewayInfo.address) else "")
                .setManufacturer(Build.MANUFACTURER)
                .setModel(Build.MODEL)
                .setBrand(Build.BRAND)
                .setDevice(Build.DEVICE)
                .setOsVersion(System.getProperty("os.version"))
                .setInstallationSource(installationSource)
                .setSdkVersion(Build.VERSION.SDK_INT.toString())
                .setFreeNativeHeapMB(MemoryUsage.getNativeHeapFreeMemory(MemoryUnit.MB))
                .setFreeInternStorageMB(MemoryUsage.getInternalFreeMemory(MemoryUnit.MB))
                .setFreeExternStorageMB(MemoryUsage.getExternalFreeMemory(context, MemoryUnit.MB))
    }

    // Success starts as configuration != null, but each caller in this class overrides it
    // afterwards: onEventStart and onDeviceEventComplete set true, onDeviceEventFailed sets false.
    private fun createWorkflowBuilder(configuration: Configuration?,
                                      mpTunnelCheckResult: ConnectionState?,
                                      startTime: Date?,
                                      duration: Long,
                                      eventId: EventId,
                                      nfcChipType: TagType?,
                                      context: CloudEventContext?): Builder = applyDeviceDetails(createBaseBuilder(), configuration, mpTunnelCheckResult)
            .setEventId(eventId)
            .setEventTimestamp(startTime)
            .setSuccess(configuration != null)
            .setEventDuration(duration)
            .setNfcType(nfcChipType)
            .setContext(context?.value)

    // Timestamps with the current time and passes no ConnectionState, so serial number and power
    // state can come only from the configuration; success is left unset unless the caller adds it.
    private fun createWorkflowEventBuilder(configuration: Configuration?,
                                           event: EventId,
                                           context: CloudEventContext): Builder = applyDeviceDetails(createBaseBuilder(), configuration, null)
            .setEventId(event)
            .setEventTimestamp(Date())
            .setContext(context.value)

    // Returns null for a null exception; otherwise classifies by the innermost cause, so a wrapper
    // around a TagLostException still yields TAG_LOST, and unmatched types give UNKNOWN.
    private fun toFailureReason(exception: Throwable?): ErrorId? {
        // Guava follows the cause chain to its last link, returning the exception itself when it
        // has no cause.
        val rootCause = exception?.let { Throwables.getRootCause(exception) } ?: return null
        return when (rootCause) {
            is TagLostException,
            is TagNotConnectedException -> ErrorId.TAG_LOST
            is EepromCrcException -> ErrorId.CRC_FAILURE
            is ProfileArgumentException -> ErrorId.UNSUPPORTED_DEVICE
            is MpException -> ErrorId.VALUES_NOT_READ_OR_WRITTEN
            is NFCChipException,
            is BLECommunicationException,
            is ConverterException -> ErrorId.BLE_ERROR
            is ConnectionException -> when (rootCause.remedy) {
                // Only these three remedies have their own ErrorId; any other remedy falls back to
                // VALUES_NOT_READ_OR_WRITTEN.
                ConnectionRemedy.WRONG_SERIAL_NUMBER -> ErrorId.WRONG_SERIAL_NUMBER
                ConnectionRemedy.WRONG_DEVICE_TYPE -> ErrorId.WRONG_DEVICE_TYPE
                ConnectionRemedy.WRONG_POWER_STATE -> ErrorId.WRONG_POWER_STATE
                else -> ErrorId.VALUES_NOT_READ_OR_WRITTEN
            }
            else -> ErrorId.UNKNOWN
        }
    }

    // Merges both sources with opposite priority: serial prefers the configuration, power state
    // prefers the connection. Protocol version and firmware come only from the connection,
    // profile, type and correlation id only from the configuration.
    private fun applyDeviceDetails(builder: AssistantEventLogEntry.Builder, configuration: Configuration?, mpTunnelCheckResult: ConnectionState?): Builder {
        // With both present, the configuration's serial wins; the connection's optional serial is
        // used, unwrapped to null when absent, only if the configuration gives none.
        val serialNumber = configuration?.serialNumber?.toShortString()
                ?: mpTunnelCheckResult?.serialNumber?.orNull()?.toShortString()
        // The live connection mode wins over the power state stored in the configuration metadata.
        val mpTunnelState = mpTunnelCheckResult?.mode
                ?: configuration?.metaData?.getPowerState()
        val profile = configuration?.deviceProfile
        val deviceType = configuration?.description
        val correlationId = configuration?.appId?.value
        return builder
                .setSerialNumber(serialNumber)
                .setCorrelationId(correlationId)
                .setDeviceProfileSource(profile?.source)
                .setDeviceHeaderVersion(profile?.headerVersion)
                .setDeviceDataVersion(profile?.dataVersion)
                .setDeviceType(deviceType)
                .setNfcProtocolVersion(mpTunnelCheckResult?.protocolVersion?.code)
                .setMpTunnelState(mpTunnelState)
                .setDeviceFirmware(mpTunnelCheckResult?.extra?.orNull()?.toString())
    }

    // Logs a device-level upload failure without configuration details; the serial and correlation
    // id come straight from the caller.
    override fun onDeviceEvent(eventId: EventId,
                               payload: String,
                               eventType: String,
                               httpErrorCode: Int,
                               correlationId: AppInstanceId?,
                               cloudDeviceSerialNumber: String,
                               context: CloudEventContext?) {
        // These setters run after the failure builder, so they set the serial and correlation id
        // on the entry.
        val event = createCloudUploadFailedBuilder(eventId, payload, eventType, httpErrorCode, context)
                .setSerialNumber(cloudDeviceSerialNumber)
                .setCorrelationId(correlationId?.value).build()
        client.publish(event)
    }

    // Built directly on the base builder rather than the failure builder, so the deletion entry
    // has no duration and no success flag; the message also carries the request state.
    override fun onCloudEvent(payload: String,
                              eventType: String,
                              requestState: String,
                              httpErrorCode: Int,
                              correlationId: AppInstanceId?,
                              cloudDeviceSerialNumber: String,
                              context: CloudEventContext?) {
        val startTime = Date()
        val message = "CloudUpload request (type: $eventType) deleted (state: $requestState, httpErrorCode: $httpErrorCode). Payload:($payload)"
        val event = createBaseBuilder()
                .setEventId(EventId.CLOUD_REQUEST_DELETED)
                .setEventTimestamp(startTime)
                .setSerialNumber(cloudDeviceSerialNumber)
                .setRootException(CloudException(message))
                .setContext(context?.value)
                .setCorrelationId(correlationId?.value).build()
        client.publish(event)
    }

    // Publishes WORKFLOW_COMPLETED with the caller's success flag.
    override fun onConfigurationChanged(success: Boolean, configuration: Configuration, context: CloudEventContext) {
        val event = createWorkflowEventBuilder(configuration, EventId.WORKFLOW_COMPLETED, context)
                .setSuccess(success).build()
        client.publish(event)
    }

    // Crash entries carry no device details, only the base fields, the error and the time since
    // appStartMillis.
    override fun onError(error: Throwable) {
        val startTime = Date()
        val event = createBaseBuilder()
                .setEventId(EventId.APP_CRASHED)
                .setEventTimestamp(startTime)
                .setEventDuration(startTime.time - appStartMillis)
                .setRootException(error).build()
        client.publish(event)
    }

    // Same shape as onError but with the caller's event id instead of APP_CRASHED.
    override fun onEventError(eventId: EventId, error: Throwable) {
        val startTime = Date()
        val event = createBaseBuilder()
                .setEventId(eventId)
                .setEventTimestamp(startTime)
                .setEventDuration(startTime.time - appStartMillis)
                .setRootException(error).build()
        client.publish(event)
    }

    // Produces an upload-failure entry (success false, HTTP code in the message) enriched with
    // device details from the configuration.
    override fun onEventStarted(eventId: EventId, payload: String, eventType: String, httpErrorCode: Int, configuration: Configuration, context: CloudEventContext?) {
        val event = applyDeviceDetails(createCloudUploadFailedBuilder(eventId, payload, eventType, httpErrorCode, context), configuration, null).build()
        client.publish(event)
    }

    // Duration is fixed at 0 and no connection, chip type or context is recorded; success is true
    // even when configuration is null.
    override fun onEventStart(configuration: Configuration?, startTime: Date, eventId: EventId) {
        val event = createWorkflowBuilder(configuration, null, startTime, 0L, eventId, null, null)
                .setSuccess(true).build()
        client.publish(event)
    }

    // Publishes WORKFLOW_STARTED with success left unset.
    override fun onConfigurationRead(configuration: Configuration, context: CloudEventContext) {
        val event = createWorkflowEventBuilder(configuration, EventId.WORKFLOW_STARTED, context).build()
        client.publish(event)
    }

    // Success is forced to true regardless of whether a configuration was supplied.
    override fun onDeviceEventComplete(configuration: Configuration?, mpTunnelCheckResult: ConnectionState?, startTime: Date?, duration: Long, eventId: EventId, nfcChipType: TagType?, context: CloudEventContext?) {
        val event = createWorkflowBuilder(configuration, mpTunnelCheckResult, startTime, duration, eventId, nfcChipType, context)
                .setSuccess(true).build()
        client.publish(event)
    }

    // Publishes WORKFLOW_CANCELLED with success left unset.
    override fun onConfigurationLoaded(configuration: Configuration, context: CloudEventContext) {
        val event = createWorkflowEventBuilder(configuration, EventId.WORKFLOW_CANCELLED, context).build()
        client.publish(event)
    }

    // Marks the entry failed, derives the ErrorId from the exception's root cause and attaches the
    // full exception; a null exception leaves both unset.
    override fun onDeviceEventFailed(configuration: Configuration?, exception: Exception?, mpTunnelCheckResult: ConnectionState?, startTime: Date?, duration: Long, eventId: EventId, nfcChipType: TagType?, context: CloudEventContext?) {
        val event = createWorkflowBuilder(configuration, mpTunnelCheckResult, startTime, duration, eventId, nfcChipType, context)
                .setSuccess(false)
                .setErrorId(toFailureReason(exception))
                .setRootException(exception).build()
        client.publish(event)
    }

    // Success counterpart of onEventStarted: the upload-succeeded entry plus device details from
    // the configuration.
    override fun onEventReported(eventId: EventId, payload: String, eventType: String, configuration: Configuration, context: CloudEventContext?) {
        val event = applyDeviceDetails(createCloudUploadSucceededBuilder(eventId, payload, eventType, context), configuration, null).build()
        client.publish(event)
    }

    companion object {
        /**
         * Captured once when the companion is initialised and shared by every instance, so
         * durations measure time since this class was first used.
         */
        private val appStartMillis = System.currentTimeMillis()
    }

}
