/*
 * Checks that AnalyticsPublisher turns a log entry into a request through the factory's
 * createEventLogRequest. It then posts the request on an Otto bus as a one-element CloudRequest
 * array. The test registers itself on the bus, and onEvent records every array that arrives. The
 * assertions then prove there was one post holding one request whose payload is the very entry
 * that was published.
 */
package ch.evvarix.nfcapp.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import ch.evvarix.nfcapp.cloud.CloudPayload;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequestFactory;
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest;
import ch.evvarix.nfcapp.model.config.Configuration;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

/** An analytics event reaches the bus in the form the request executor subscribes to (an array of requests). */
@RunWith(ManifestAppTestRunner.class)
@Config(application = android.app.Application.class)
public class AnalyticsPublisherTest {

    /**
     * Each JUnit test runs on a fresh instance, so this list starts empty for every test.
     */
    private final List<CloudRequest[]> queued = new ArrayList<>();

    /**
     * Otto matches subscribers by the posted object's class, so only CloudRequest[] posts land
     * here, not single requests or lists.
     */
    @Subscribe
    public void onEvent(CloudRequest[] requests) {
        queued.add(requests);
    }

    @Test
    public void publishedEntryIsPostedAsARequestArray() {
        // ThreadEnforcer.ANY lets the test thread post and receive without the bus enforcing the
        // main thread.
        Bus bus = new Bus(ThreadEnforcer.ANY);
        bus.register(this);
        // Only the event-log method builds a request; the others return empty lists or null.
        CloudRequestFactory factory = new CloudRequestFactory() {
            @Override
            public List<CloudRequest> createDeviceDataRequests(Configuration configuration) {
                return Collections.emptyList();
            }

            @Override
            public CloudRequest createReportRequest(GenerateReportRequest reportRequest) {
                return null;
            }

            @Override
            public List<CloudRequest> createRangeRequests(Configuration oldConfiguration, Configuration newConfiguration, boolean onlyChangedProperties) {
                return Collections.emptyList();
            }

            @Override
            public CloudRequest createEventLogRequest(long timestamp, AssistantEventLogEntry content) {
                // Tags the request as EVENT_LOG_MESSAGE and wraps the entry itself as payload,
                // which is what the identity check at the end relies on.
                CloudRequest request = new CloudRequest(null, timestamp);
                request.setType(CloudRequest.RequestType.EVENT_LOG_MESSAGE);
                request.setCloudRequestPayload(new CloudPayload(content));
                return request;
            }
        };
        AssistantEventLogEntry entry = new AssistantEventLogEntry.Builder().setEventId(AssistantEventLogEntry.EventId.APP_CRASHED).build();

        new AnalyticsPublisher(factory, bus).publish(entry);

        assertEquals(1, queued.size());
        assertEquals(1, queued.get(0).length);
        // assertSame requires the identical entry object, so a copied or re-serialised payload
        // would fail here.
        assertSame(entry, queued.get(0)[0].getCloudRequestPayload().getPayload());
    }
}
