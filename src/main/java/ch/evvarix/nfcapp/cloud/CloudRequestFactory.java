/*
 * Declares the contract that turns configurations, report requests and event log entries into
 * CloudRequest objects; the configuration methods return lists, while the report and event log
 * methods may return null.
 */
package ch.evvarix.nfcapp.cloud;

import androidx.annotation.Nullable;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest;
import ch.evvarix.nfcapp.model.config.Configuration;

import java.util.List;

/**
 * Builds the cloud requests that are posted on the bus for the upload queue.
 */
public interface CloudRequestFactory {

    List<CloudRequest> createDeviceDataRequests(Configuration configuration);

    /**
     * Callers must handle a null result.
     */
    @Nullable
    CloudRequest createReportRequest(GenerateReportRequest reportRequest);

    /**
     * Takes both the old and the new configuration, with a flag that selects changed properties
     * only.
     */
    List<CloudRequest> createRangeRequests(Configuration oldConfiguration, Configuration newConfiguration, boolean onlyChangedProperties);

    /**
     * May return null, so callers must check before use.
     */
    @Nullable
    CloudRequest createEventLogRequest(long timestamp, AssistantEventLogEntry content);
}
