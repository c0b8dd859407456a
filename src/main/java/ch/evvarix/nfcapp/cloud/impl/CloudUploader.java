/*
 * Dispatches CloudRequest objects by type to upload routines that call the cloud connectors. Each
 * request carries an untyped payload, which is cast to the type its RequestType implies, so a
 * mismatched payload fails with ClassCastException. Device data and network uploads go through the
 * device API client for the request's device and are retried once on CloudOptionalErrorException.
 * Event logs go through the general connector, and reports through the factory. Device data values
 * flagged as privacy relevant are dropped before upload unless the device info reports an owner.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceInfoV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceNetworkV2;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudOptionalErrorException;
import ch.evvarix.nfcapp.cloud.CloudRegistrationData;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.DeviceCloudClient;
import ch.evvarix.nfcapp.cloud.RequestHandler;
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest;
import ch.evvarix.nfcapp.profile.DataProfileId;
import ch.ergon.android.util.AppLog.TaggedLogger;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Handler for cloud requests.
 */
public final class CloudUploader implements RequestHandler<CloudRequest> {
    /**
     * timestampFormat and jsonWriter are used only to build debug log text for device data.
     */
    private final CloudConnectorFactory connectorFactory;
    private final DateFormat timestampFormat;
    private final ObjectWriter jsonWriter;

    public CloudUploader(final CloudConnectorFactory cloudConnectorFactory) {
        connectorFactory = cloudConnectorFactory;
        jsonWriter = new ObjectMapper().writer();
        // Locale.US keeps the formatted digits ASCII whatever the device locale is.
        timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    }

    /**
     * Handle a received cloud request.
     *
     * @param cloudRequest request to handle
     */
    @Override
    public void handle(CloudRequest cloudRequest) {
        CloudRequest.RequestType requestType = cloudRequest.getType();

        // A null type is rejected here because switching on a null enum would otherwise throw
        // NullPointerException.
        if (requestType == null) {
            throw new IllegalArgumentException(String.format("%s is not supported. ", cloudRequest.getType()));
        }

        switch (requestType) {
            case BROKERED_NETWORK_INFORMATION:
                uploadBrokeredNetwork(cloudRequest);
                break;

            case DEVICE_DATA:
                uploadDeviceDataRequest(cloudRequest);
                break;

            case EVENT_LOG_MESSAGE:
                uploadEventLogRequest(cloudRequest);
                break;

            case GEN_REPORT:
                generateReport(cloudRequest);
                break;

            // Reached for any RequestType value not listed above.
            default:
                throw new IllegalArgumentException(String.format("%s is not supported. ", cloudRequest.getType()));
        }
    }

    private void generateReport(CloudRequest cloudRequest) {
        connectorFactory.generateReport((GenerateReportRequest) cloudRequest.getCloudRequestPayload().getPayload());
    }

    private void uploadEventLogRequest(CloudRequest cloudRequest) {
        AssistantEventLogEntry payload = (AssistantEventLogEntry) cloudRequest.getCloudRequestPayload().getPayload();
        uploadEventLog(cloudRequest.getTimestamp(), payload);
    }

    private void uploadDeviceDataRequest(CloudRequest cloudRequest) {
        DeviceDataSample payload = (DeviceDataSample) cloudRequest.getCloudRequestPayload().getPayload();
        try {
            uploadDeviceData(cloudRequest, payload);
        } catch (CloudOptionalErrorException error) {
            // Most likely the device api credentials expired, so retry once.
            LOG.debug("Cloud upload: Failed. Most likely the device api credentials expired, retrying once. (%s)", error.getMessage());
            // Only CloudOptionalErrorException triggers this retry, which repeats the whole upload
            // including the device info lookup. A second failure is not caught and reaches the
            // caller.
            uploadDeviceData(cloudRequest, payload);
        }
    }

    @SuppressWarnings("unchecked")
    private void uploadBrokeredNetwork(CloudRequest cloudRequest) {
        List<DeviceNetworkV2.NetworkDevice> networkDevices =
                (List<DeviceNetworkV2.NetworkDevice>) cloudRequest.getCloudRequestPayload().getPayload();

        // Wraps all devices in one network entry named broker; their elements are added to the
        // network's own device list.
        DeviceNetworkV2 deviceNetwork = new DeviceNetworkV2();
        deviceNetwork.setName("broker");
        deviceNetwork.setType("broker");
        deviceNetwork.setDisplayName("Broker");
        deviceNetwork.getDevices().addAll(networkDevices);
        try {
            uploadDeviceNetwork(cloudRequest, deviceNetwork);
        } catch (CloudOptionalErrorException error) {
            // Most likely the device api credentials expired, so retry once.
            LOG.debug("Cloud upload: Failed. Most likely the device api credentials expired, retrying once. (%s)", error.getMessage());
            // Sends the same DeviceNetworkV2 object again unchanged.
            uploadDeviceNetwork(cloudRequest, deviceNetwork);
        }
    }

    private static final TaggedLogger LOG = new TaggedLogger(CloudUploader.class);

    private void uploadEventLog(long timestampMillis, AssistantEventLogEntry logMessage) {
        LOG.debugChunked("Cloud upload: Uploading log: %s ", logMessage.toString());
        //noinspection ConstantConditions
        connectorFactory.getConnector().sendClientLog(timestampMillis, logMessage);
        LOG.debug("Cloud upload: Successful.");
    }

    private void uploadDeviceNetwork(CloudRequest cloudRequest, DeviceNetworkV2 deviceNetwork) {

        // Log text lists the devices as address:serial pairs separated by commas, for example
        // "3:X, 5:Y".
        LOG.debugChunked(
                "Cloud upload: Uploading device network: %s ",
                FluentIterable.from(deviceNetwork.getDevices())
                        .transform(NetworkDeviceFormatter.INSTANCE)
                        .join(Joiner.on(", "))
        );

        connectorFactory.getDeviceApiAccess(cloudRequest.getCloudDevice())
                .postDeviceNetwork(deviceNetwork, cloudRequest.getCorrelationId());

        LOG.debug("Cloud upload: Successful.");
    }

    private void uploadDeviceData(CloudRequest cloudRequest, DeviceDataSample deviceDataSample) {

        final DeviceCloudClient client = connectorFactory.getDeviceApiAccess(cloudRequest.getCloudDevice());
        // Ownership decides the filtering: a null device info counts as not owned, so
        // privacy-relevant values are removed.
        final DeviceInfoV2 info = client.getDeviceInfo();
        final boolean isOwned = info != null ? info.getHasOwner() : false;

        Map<String, Object> filteredSamples = Companion.filterSamples(deviceDataSample, isOwned);

        DeviceDataV2 deviceData = buildDeviceData(cloudRequest, filteredSamples);

        LOG.debugChunked("Cloud upload: Uploading data: %s ", formatSample(deviceData));
        client.postDeviceData(deviceData, cloudRequest.getCorrelationId());
        LOG.debug("Cloud upload: Successful.");
    }

    @SuppressWarnings("unchecked")
    private DeviceDataV2 buildDeviceData(CloudRequest cloudRequest, Map<String, ?> sampleData) {
        // sendtime is the upload time, while the single sample carries the request timestamp; both
        // are epoch milliseconds.
        final long sendTime = System.currentTimeMillis();

        DeviceDataV2 deviceData = new DeviceDataV2();
        deviceData.setSendtime(sendTime);

        final DeviceDataV2.Sample sample = new DeviceDataV2.Sample();
        sample.setTimestamp(cloudRequest.getTimestamp());
        // The raw cast lets the Map<String, ?> be stored as the sample's data map.
        sample.setData((Map) sampleData);

        final List<DeviceDataV2.Sample> samples = new LinkedList<>();
        samples.add(sample);

        deviceData.setSamples(samples);

        // A missing registration or data profile leaves the uploaded data profile null.
        DataProfileId dataProfileId;
        {
            final CloudRegistrationData registrationData = cloudRequest.getCloudDevice().getRegistrationData();
            dataProfileId = registrationData != null ? registrationData.getDataProfileId() : null;
        }
        String dataProfileName = null;
        if (dataProfileId != null) dataProfileName = dataProfileId.getCloudRepresentation();
        deviceData.setDataProfile(dataProfileName);
        return deviceData;
    }

    /**
     * Formats only the first sample as its timestamp, a tab, then its data as JSON. With no
     * samples it returns an empty string, and a JSON error is logged and also leaves the empty
     * string.
     */
    private String formatSample(DeviceDataV2 deviceData) {
        String dataAsJson = "";
        try {
            if (!deviceData.getSamples().isEmpty()) {
                final DeviceDataV2.Sample sample = (DeviceDataV2.Sample) deviceData.getSamples().get(0);
                dataAsJson = String.format(
                        "%s\t%s",
                        timestampFormat.format(new Date(sample.getTimestamp())),
                        jsonWriter.writeValueAsString(sample.getData())
                );
            }
        } catch (JsonProcessingException e) {
            LOG.errorWithException(e, "Error converting DeviceDataV2 to Json.");
        }
        return dataAsJson;
    }

    public static final Companion Companion = new Companion(null);


    public static final class Companion {

        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Remove privacy relevant values unless the device is owned and map each value to its sample.
         *
         * @param deviceDataSample which holds samples
         * @param isOwned          owner flag
         * @return cleaned samples
         */
        public final Map<String, Object> filterSamples(DeviceDataSample deviceDataSample, boolean isOwned) {
            // Works in two passes over LinkedHashMaps, so the source iteration order is kept. The
            // first pass keeps entries that are not privacy relevant, or all entries when owned;
            // the second replaces each DataSample with its raw sample. For example, {a: public, b:
            // private} with isOwned false gives {a: sample of a}.
            final Map<String, DataSample> filtered = new LinkedHashMap<>();
            for (Map.Entry<String, DataSample> entry : deviceDataSample.getValues().entrySet()) {
                if (isOwned || !entry.getValue().isPrivacyRelevant()) {
                    filtered.put(entry.getKey(), entry.getValue());
                }
            }
            // mapCapacity sizes the map from the entry count so it does not need to grow while
            // being filled.
            LinkedHashMap<String, Object> mapCapacity = new LinkedHashMap<String, Object>(MapsKt.mapCapacity(filtered.size()));
            for (Map.Entry<String, DataSample> entry : filtered.entrySet()) {
                mapCapacity.put(entry.getKey(), entry.getValue().getSample());
            }

            return mapCapacity;
        }
    }

}
