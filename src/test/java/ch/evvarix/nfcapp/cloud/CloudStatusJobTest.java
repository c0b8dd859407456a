package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.standin.cloud.CloudStandInServer;

/**
 * The app schedules the cloud status worker when it starts; when the worker runs, the cloud status
 * the app holds follows the server's.
 */
@RunWith(ManifestAppTestRunner.class)
public class CloudStatusJobTest {

    private static CloudStandInServer server;

    @BeforeClass
    public static void startServer() {
        server = CloudAppTestServer.get();
    }

    @After
    public void closeDatabase() {
        CloudAppTestServer.closeDatabase();
    }

    @Test
    public void statusWorkerTakesTheServersStatus() throws Exception {
        assertTrue(WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("cloud_status").get()
                .stream().anyMatch(info -> info.getState() == WorkInfo.State.ENQUEUED));
        server.setStatus("CURRENT_MAINTENANCE");
        try {
            CloudAppTestServer.runEnqueuedWork("cloud_status");
            CloudConnectorFactory cloud = AppParts.cloudConnectorFactory();
            CloudAppTestServer.waitFor(() -> cloud.getCloudStatusInfo().getState() == CloudStatusLevel.CURRENT_MAINTENANCE);
            assertEquals(CloudStatusLevel.CURRENT_MAINTENANCE, cloud.getCloudStatusInfo().getState());
        } finally {
            server.setStatus("UP");
        }
    }
}
