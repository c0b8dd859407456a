/*
 * Each test changes what the shared test server reports, runs the work item tagged cloud_status by
 * hand, and polls until the app's cloud connector factory holds the expected level before
 * asserting on it. Every test puts the server back to UP in a finally block, so an assertion that
 * fails cannot leave later tests facing maintenance. The banner check builds its screen only after
 * that reset, so it sees the level the worker stored.
 */
package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity;
import de.trox.flowcheck.R;

/**
 * The app schedules the cloud status worker when it starts; when the worker runs, the cloud status
 * the app holds follows the server's, and a signed-in user sees a maintenance in the screens' banner,
 * also when the status API answers with a bad gateway.
 */
@RunWith(ManifestAppTestRunner.class)
public class CloudStatusJobTest extends CloudAppTestServer {

    @Test
    public void statusWorkerTakesTheServersStatus() throws Exception {
        // Before anything runs, app start-up must already have left at least one cloud_status work
        // item in ENQUEUED state; get() blocks until WorkManager answers.
        assertTrue(WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("cloud_status").get()
                .stream().anyMatch(info -> info.getState() == WorkInfo.State.ENQUEUED));
        server.setStatus("CURRENT_MAINTENANCE");
        try {
            // The status only reaches the factory after the worker runs, so waitFor polls and the
            // assertEquals after it confirms the value it found.
            CloudAppTestServer.runEnqueuedWork("cloud_status");
            CloudConnectorFactory cloud = AppParts.cloudConnectorFactory();
            CloudAppTestServer.waitFor(() -> cloud.getCloudStatusInfo().getState() == CloudStatusLevel.CURRENT_MAINTENANCE);
            assertEquals(CloudStatusLevel.CURRENT_MAINTENANCE, cloud.getCloudStatusInfo().getState());
        } finally {
            server.setStatus("UP");
        }
    }

    @Test
    public void badGatewayShowsMaintenanceOnTheScanScreenOfASignedInUser() throws Exception {
        // Signing in comes first, because the banner is checked for a signed-in user.
        AppParts.cloudConnectorFactory().getConnector().login("bob@example.com", "secret");
        // With "502" the status API answers with a bad gateway, and the wait below expects the app
        // to store CURRENT_MAINTENANCE for it.
        server.setStatus("502");
        try {
            CloudAppTestServer.runEnqueuedWork("cloud_status");
            CloudAppTestServer.waitFor(() -> AppParts.cloudConnectorFactory().getCloudStatusInfo().getState() == CloudStatusLevel.CURRENT_MAINTENANCE);
        } finally {
            // The server is reset before the screen is built, and the worker is not run again, so
            // the screen still reads the maintenance level stored above.
            server.setStatus("UP");
        }

        // setup() takes the activity through create, start and resume, so the banner views have
        // their state when they are read.
        AssistantScanActivity scan = Robolectric.buildActivity(AssistantScanActivity.class).setup().get();

        assertEquals(View.VISIBLE, scan.findViewById(R.id.cloud_status_info).getVisibility());
        // The resource text and the view text are both turned into plain strings, so any styling
        // spans in the HTML warning do not affect the comparison.
        assertEquals(scan.getText(R.string.cloud_current_maintenance_warning_html).toString(),
                ((TextView) scan.findViewById(R.id.cloud_status_info_text)).getText().toString());
    }
}
