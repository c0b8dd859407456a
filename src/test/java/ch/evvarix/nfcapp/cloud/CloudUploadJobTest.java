/*
 * Calls the app's default uncaught exception handler directly with a test exception, then checks
 * two separate effects: an EVENT_LOG_MESSAGE row in the queue and an ENQUEUED data-upload work
 * item. After running that work by hand it polls the server's client log list and reads the first
 * entry added since the crash, then polls until no queued rows remain.
 */
package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestLogger;
import ch.evvarix.nfcapp.clouddb.CloudRequestRepository;
import ch.evvarix.nfcapp.clouddb.UserRepository;

/**
 * An analytics event (the app's crash report) is queued as a row in the app's database; offline,
 * the upload worker is scheduled, and when WorkManager runs it the row reaches the cloud's log
 * store and leaves the queue.
 */
@RunWith(ManifestAppTestRunner.class)
public class CloudUploadJobTest extends CloudAppTestServer {

    @Test
    public void queuedEventIsUploadedByTheWorker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Counting the logs first lets the check below read only the entry this crash adds.
        int logsBefore = server.clientLogs.size();
        // The installed handler is called directly instead of throwing, so the test thread keeps
        // running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        CloudRequestRepository rows = new CloudRequestRepository(new CloudRequestLogger(AssistantEventLogEventHandler.EMPTY_HANDLER));
        List<CloudRequest> queued = rows.findByUser(new UserRepository().getCurrentUser(), CloudRequest.class);
        assertTrue(queued.stream().anyMatch(row -> row.getType() == CloudRequest.RequestType.EVENT_LOG_MESSAGE));
        List<WorkInfo> upload = WorkManager.getInstance(app).getWorkInfosByTag("data-upload").get();
        assertTrue(upload.stream().anyMatch(info -> info.getState() == WorkInfo.State.ENQUEUED));

        CloudAppTestServer.runEnqueuedWork("data-upload");
        CloudAppTestServer.waitFor(() -> server.clientLogs.size() > logsBefore);
        // The entry at index logsBefore is the first log added after the count above.
        assertTrue(server.clientLogs.get(logsBefore).contains("boom"));
        CloudAppTestServer.waitFor(() -> rows.findByUser(null, CloudRequest.class).isEmpty());
    }
}
