/*
 * Wraps one analytics entry in a cloud log request and posts it on an Otto bus, where subscribers
 * for CloudRequest arrays receive it; publish is the only entry point and keeps no state between
 * calls.
 */
package ch.evvarix.nfcapp.analytics;

import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequestFactory;
import ch.ergon.android.util.AppLog;
import com.squareup.otto.Bus;

public class AnalyticsPublisher {

    private static final AppLog.TaggedLogger logger = new AppLog.TaggedLogger(AnalyticsPublisher.class);

    private final CloudRequestFactory requestFactory;
    private final Bus cloudClient;

    public AnalyticsPublisher(CloudRequestFactory requestFactory, Bus cloudClient) {
        this.requestFactory = requestFactory;
        this.cloudClient = cloudClient;
    }

    public void publish(AssistantEventLogEntry entry) {
        // An entry without an event timestamp is stamped with the current time in epoch
        // milliseconds.
        long timestamp = entry.getEventTimestamp() != null ? entry.getEventTimestamp().getTime(): System.currentTimeMillis();

        CloudRequest eventLogRequest = requestFactory.createEventLogRequest(timestamp, entry);

        // If no request is created, nothing is posted: the event is logged as an error and
        // dropped, with no retry.
        if(eventLogRequest != null) {
            logger.debug("Publishing analytics event %s %s", entry.getEventId(), entry);
            cloudClient.post(new CloudRequest[]{eventLogRequest});
        } else {
            logger.errorMessage("CloudRequest was not created. Unable to publish analytics event %s %s", entry.getEventId(), entry);
        }
    }
}
