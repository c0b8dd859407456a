/*
 * Builds a CloudRequestExecutorDelegate by hand with a network provider that is always offline, a
 * single CloudRequestQueuePolicy around a recording handler, a DBFlow-backed repository, a
 * single-thread executor and a BackgroundUploadScheduler on a WorkManager that runs work on the
 * calling thread. handleRequests stores the requests, then uploadEvents is called directly to send
 * them. The tests read the repository and the handler's record to see which rows stay and what
 * error state, code and retry count they carry.
 */
package ch.evvarix.nfcapp.cloud.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudErrorCodeException;
import ch.evvarix.nfcapp.cloud.CloudPayload;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.cloud.RequestHandler;
import ch.evvarix.nfcapp.clouddb.CloudRequestRepository;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

/** Requests posted to the executor are queued in the database; the upload sends them and keeps what the policy keeps. */
@RunWith(ManifestAppTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudRequestExecutorDelegateTest {

    /**
     * Shared by the repository and the queue policies, so both log through the same logger.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Handed to the delegate and shut down after each test.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final CloudRequestLogger logger = new CloudRequestLogger(AssistantEventLogEventHandler.EMPTY_HANDLER);
    private final CloudRequestRepository repository = new CloudRequestRepository(logger);
    /**
     * The handler appends each payload it is given, so the list shows both what was sent and in
     * what order.
     */
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() {
        // Each test opens the database anew, and tearDown destroys it.
        FlowManager.init(new FlowConfig.Builder(context).openDatabasesOnInit(true).build());
        // The manifest's start-up provider has initialised WorkManager already; this test runs its work inline.
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        // Runnable::run as executor makes WorkManager run its internal tasks on the calling
        // thread, so work state is settled when the test reads it.
        WorkManager.initialize(context, new androidx.work.Configuration.Builder().setExecutor(Runnable::run).build());
    }

    @After
    public void tearDown() {
        FlowManager.destroy();
        executor.shutdownNow();
    }

    /**
     * Builds an EVENT_LOG_MESSAGE request whose payload is the given string; the tests' handlers
     * decide their answer from that string.
     */
    private static CloudRequest eventLog(long timestamp, String payload) {
        CloudRequest request = new CloudRequest(null, timestamp);
        request.setType(CloudRequest.RequestType.EVENT_LOG_MESSAGE);
        request.setCloudRequestPayload(new CloudPayload(payload));
        return request;
    }

    @Test
    public void queuedRequestsAreSentAndOnlyRetryableFailuresStay() {
        // "gone" fails with 404, "busy" with 503, and any other payload succeeds.
        RequestHandler<CloudRequest> cloud = request -> {
            String payload = request.getCloudRequestPayload().getPayload();
            sent.add(payload);
            if (payload.equals("gone")) {
                throw new CloudErrorCodeException(404, "not found");
            }
            if (payload.equals("busy")) {
                throw new CloudErrorCodeException(503, "unavailable");
            }
        };
        // The provider always reports no network, so handleRequests only queues and sending
        // happens solely through uploadEvents.
        NetworkStateProvider offline = new NetworkStateProvider() {
            @Override
            public boolean isNetworkAvailable() {
                return false;
            }

            @Override
            public void initialize(Context context) {
            }
        };
        CloudRequestExecutorDelegate<CloudRequest> delegate = new CloudRequestExecutorDelegate<>(new Bus(ThreadEnforcer.ANY), offline,
                Collections.singletonList(new CloudRequestQueuePolicy(logger, cloud)), repository,
                new CloudConnectorFactory(new KeyStoreLoader(context)), executor, new BackgroundUploadScheduler(WorkManager.getInstance(context)),
                AssistantEventLogEventHandler.EMPTY_HANDLER);

        long now = System.currentTimeMillis();
        // Timestamps now, now + 1 and now + 2 give the three rows ascending times, and the send
        // order checked below follows them.
        delegate.handleRequests(new CloudRequest[]{eventLog(now, "ok"), eventLog(now + 1, "gone"), eventLog(now + 2, "busy")});

        // Nothing is sent while offline, yet all three requests are stored.
        assertTrue(sent.isEmpty());
        assertEquals(3, repository.findByUser(null, CloudRequest.class).size());

        // uploadEvents sends the queued rows even though the network provider reports offline.
        delegate.uploadEvents();

        assertEquals(Arrays.asList("ok", "gone", "busy"), sent);
        List<CloudRequest> left = repository.findByUser(null, CloudRequest.class);
        // The 404 row is dropped along with the successful one; only the 503 row stays, marked
        // HTTP_ERROR with its code and one retry counted.
        assertEquals(1, left.size());
        assertEquals("busy", left.get(0).getCloudRequestPayload().getPayload());
        assertEquals(CloudRequest.RequestState.HTTP_ERROR, left.get(0).getEventState());
        assertEquals(503, left.get(0).getHttpErrorCode());
        assertEquals(1, left.get(0).getRetryCount());
    }

    @Test
    public void requestWhoseSendingBreaksStaysQueuedWithTheBackgroundUploadScheduled() throws Exception {
        // Every send fails with an exception that is not a cloud error code.
        RequestHandler<CloudRequest> cloud = request -> {
            throw new IllegalStateException("broken");
        };
        NetworkStateProvider offline = new NetworkStateProvider() {
            @Override
            public boolean isNetworkAvailable() {
                return false;
            }

            @Override
            public void initialize(Context context) {
            }
        };
        CloudRequestExecutorDelegate<CloudRequest> delegate = new CloudRequestExecutorDelegate<>(new Bus(ThreadEnforcer.ANY), offline,
                Collections.singletonList(new CloudRequestQueuePolicy(logger, cloud)), repository,
                new CloudConnectorFactory(new KeyStoreLoader(context)), executor, new BackgroundUploadScheduler(WorkManager.getInstance(context)),
                AssistantEventLogEventHandler.EMPTY_HANDLER);
        // The single request is stored, then sent once by uploadEvents below.
        delegate.handleRequests(new CloudRequest[]{eventLog(System.currentTimeMillis(), "log")});

        delegate.uploadEvents();

        // The failed row is not removed from the queue.
        assertEquals(1, repository.findByUser(null, CloudRequest.class).size());
        // After the failed send, a data-upload work item is in ENQUEUED state for a later
        // background upload.
        assertTrue(WorkManager.getInstance(context).getWorkInfosByTag("data-upload").get().stream()
                .anyMatch(info -> info.getState() == WorkInfo.State.ENQUEUED));
    }
}
