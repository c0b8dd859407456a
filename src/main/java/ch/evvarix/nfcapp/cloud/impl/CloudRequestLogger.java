/*
 * Turns cloud requests into short text and forwards them to the assistant event log handler.
 * isLoggable gates both public log methods, so only brokered network information, device data and
 * report generation requests are recorded. describePayload reads the payload, and describeValue
 * formats it by runtime type, recursing into lists. logEventWithState records a cloud event with
 * the request's state and a context from the caller. logCloudUpload records a device event with id
 * CLOUD_UPLOAD and no context.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceNetworkV2;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.cloud.CloudDevice;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.ReportTemplateData;
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest;
import ch.evvarix.nfcapp.model.config.AppInstanceId;

import java.util.ArrayList;
import java.util.List;

public final class CloudRequestLogger {

    private final AssistantEventLogEventHandler eventHandler;

    public CloudRequestLogger(AssistantEventLogEventHandler assistantEventLogEventHandler) {
        eventHandler = assistantEventLogEventHandler;
    }

    /**
     * Types are tested in this order and the first match wins. Lists recurse per element, so a
     * list of two network devices becomes "[{a1, s1}, {a2, s2}]". Null gives an empty string, and
     * any other object uses its toString.
     */
    private String describeValue(Object obj) {
        if (obj instanceof DeviceDataSample) {
            DeviceDataSample deviceDataSample = (DeviceDataSample) obj;
            // Device samples go through CloudUploader's filterSamples with false before being
            // turned into text.
            return CloudUploader.Companion.filterSamples(deviceDataSample, false).toString();
        } else if (obj instanceof DeviceNetworkV2.NetworkDevice) {
            DeviceNetworkV2.NetworkDevice networkDevice = (DeviceNetworkV2.NetworkDevice) obj;
            return "{" + networkDevice.getAddress() + ", " + networkDevice.getSerialNumber() + "}";
        } else if (obj instanceof GenerateReportRequest) {
            GenerateReportRequest generateReportRequest = (GenerateReportRequest) obj;
            return describeReportRequest(generateReportRequest);
        } else if (obj instanceof List<?>) {
            List<String> elements = new ArrayList<>(((List<?>) obj).size());
            for (Object element : (List<?>) obj) {
                elements.add(describeValue(element));
            }
            return elements.toString();
        } else if (obj != null) {
            return obj.toString();
        } else {
            return "";
        }
    }

    /**
     * A null type is rejected first, because switching on a null enum value throws
     * NullPointerException.
     */
    private boolean isLoggable(CloudRequest request) {
        if (request.getType() == null) {
            return false;
        }
        switch (request.getType()) {
            case BROKERED_NETWORK_INFORMATION:
            case DEVICE_DATA:
            case GEN_REPORT:
                return true;
            // EVENT_LOG_MESSAGE falls through to default and is never logged.
            case EVENT_LOG_MESSAGE:
            default:
                return false;
        }
    }

    /**
     * For template id T1 and language de this gives "{T1, de}". describeValue also uses it for
     * GenerateReportRequest payloads.
     */
    public String describeReportRequest(GenerateReportRequest request) {
        ReportTemplateData reportData = request.getTemplateData();
        return "{" + reportData.getTemplateId() + ", " + reportData.getLanguage() + "}";
    }

    public String describePayload(CloudRequest request) {
        Object obj = request.getCloudRequestPayload().getPayload();
        return describeValue(obj);
    }

    public void logEventWithState(CloudRequest request, CloudEventLoggingSettings.CloudEventContext eventContext) {
        if (isLoggable(request)) {
            String payloadDescription = describePayload(request);
            String eventState = request.getEventState().toString();
            String requestTypeString = request.getType().toString();
            int httpError = request.getHttpErrorCode();
            AppInstanceId instanceId = request.getCorrelationId();
            CloudDevice deviceId = request.getCloudDevice();
            // A missing device or a missing serial number is logged as an empty string.
            String deviceSerial = deviceId != null && deviceId.getSerialNumber() != null ? deviceId.getSerialNumber() : "";
            eventHandler.onCloudEvent(payloadDescription, requestTypeString, eventState, httpError, instanceId, deviceSerial, eventContext);
        }
    }

    public void logCloudUpload(CloudRequest request) {
        if (isLoggable(request)) {
            String payloadDescription = describePayload(request);
            String requestTypeString = request.getType().toString();
            int httpError = request.getHttpErrorCode();
            AppInstanceId instanceId = request.getCorrelationId();
            CloudDevice deviceId = request.getCloudDevice();
            String deviceSerial = (deviceId != null && deviceId.getSerialNumber() != null) ? deviceId.getSerialNumber() : "";
            // Unlike logEventWithState, no event state is passed, and the final context argument
            // is null.
            eventHandler.onDeviceEvent(AssistantEventLogEntry.EventId.CLOUD_UPLOAD, payloadDescription, requestTypeString, httpError, instanceId, deviceSerial, null);
        }
    }
}
