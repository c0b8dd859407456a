/*
 * Exercises CloudRequestRepository and UserRepository against the app database. That database is
 * opened through FlowManager before each test and destroyed after it. In these tests the
 * repository's remove call puts a request row in the table, and findByUser reads the rows back.
 * The results show ordering by timestamp, separation by user, and round trips of every request
 * field. The user is always stored first through storedUser, so the request rows can refer to an
 * existing user. The last test reopens the database to show that rows outlive the FlowManager
 * instance.
 */
package ch.evvarix.nfcapp.clouddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.cloud.CloudPayload;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequest.RequestType;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestLogger;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

/** The request queue and the users kept in the app's database (plain SQLite helper, as the app falls back to). */
@RunWith(ManifestAppTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudRequestRepositoryTest {

    private final CloudRequestRepository requests = new CloudRequestRepository(new CloudRequestLogger(AssistantEventLogEventHandler.EMPTY_HANDLER));
    private final UserRepository users = new UserRepository();

    @Before
    public void openDatabase() {
        // This runs before every test because closeDatabase tears FlowManager down after each one.
        FlowManager.init(new FlowConfig.Builder(ApplicationProvider.getApplicationContext()).openDatabasesOnInit(true).build());
    }

    @After
    public void closeDatabase() {
        FlowManager.destroy();
    }

    /**
     * setUser makes this user the current one, so calling it twice leaves the second user current.
     */
    private CloudUser storedUser(String id, String email) {
        CloudUser user = new CloudUser();
        user.setId(id);
        user.setEmail(email);
        users.setUser(user);
        return user;
    }

    /**
     * No state, error code or retry count is set here, so these requests keep whatever defaults
     * CloudRequest has.
     */
    private static CloudRequest request(CloudUser user, long timestamp, RequestType type, Object payload) {
        CloudRequest request = new CloudRequest(user, timestamp);
        request.setType(type);
        request.setCloudRequestPayload(new CloudPayload(payload));
        return request;
    }

    @Test
    public void queuedRequestsComeBackForTheirUserOldestFirst() {
        CloudUser alice = storedUser("u1", "alice@example.org");
        // Each field is set to a value other than its default, so the round trip shows that type,
        // state, code, retries and correlation id are all stored.
        CloudRequest report = request(alice, 2000, RequestType.GEN_REPORT, "report");
        report.setEventState(CloudRequest.RequestState.HTTP_ERROR);
        report.setHttpErrorCode(503);
        report.incrementRetryCount();
        report.setCorrelationIdValue("APP:1");
        // The rows are stored in the order 2000 (alice), 1000 (alice), 1500 (bob).
        requests.remove(report);
        requests.remove(request(alice, 1000, RequestType.DEVICE_DATA, "data"));
        requests.remove(request(storedUser("u2", "bob@example.org"), 1500, RequestType.DEVICE_DATA, "other"));

        List<CloudRequest> loaded = requests.findByUser(alice, CloudRequest.class);

        // Only alice's two rows come back, with 1000 before 2000 even though 2000 was stored
        // first. Bob's row at 1500 is left out.
        assertEquals(2, loaded.size());
        assertEquals(1000, loaded.get(0).getTimestamp());
        CloudRequest back = loaded.get(1);
        assertEquals(RequestType.GEN_REPORT, back.getType());
        assertEquals(CloudRequest.RequestState.HTTP_ERROR, back.getEventState());
        assertEquals(503, back.getHttpErrorCode());
        assertEquals(1, back.getRetryCount());
        assertEquals("APP:1", back.getCorrelationIdValue());
        // The loaded request carries its user, resolved to the stored id.
        assertEquals("u1", back.getUser().getId());
        assertEquals("report", back.getCloudRequestPayload().getPayload());
    }

    @Test
    public void storingAgainUpdatesTheRowAndLogRequestDeletesIt() {
        CloudUser alice = storedUser("u1", "alice@example.org");
        CloudRequest request = request(alice, 1000, RequestType.DEVICE_DATA, "data");
        requests.remove(request);
        request.setEventState(CloudRequest.RequestState.ERROR);
        // Storing the same object a second time updates its row instead of adding one, so one row
        // with the later ERROR state remains.
        requests.remove(request);

        List<CloudRequest> loaded = requests.findByUser(alice, CloudRequest.class);
        assertEquals(1, loaded.size());
        assertEquals(CloudRequest.RequestState.ERROR, loaded.get(0).getEventState());

        // logRequest with an enabled logging setting deletes the row, leaving alice with no queued
        // requests.
        requests.logRequest(loaded.get(0), CloudEventLoggingSettings.Companion.enableWithValue("cleanup"));
        assertTrue(requests.findByUser(alice, CloudRequest.class).isEmpty());
    }

    @Test
    public void eventLogRowsAreFoundWhateverTheUserAndTheAnonymousUserFindsItsRows() {
        CloudUser anonymous = storedUser("default", null);
        AssistantEventLogEntry entry = new AssistantEventLogEntry.Builder().setEventId(AssistantEventLogEntry.EventId.APP_CRASHED).build();
        // The event log row belongs to alice, not to the anonymous user.
        requests.remove(request(storedUser("u1", "alice@example.org"), 1000, RequestType.EVENT_LOG_MESSAGE, entry));
        requests.remove(request(anonymous, 2000, RequestType.DEVICE_DATA, "data"));

        List<CloudRequest> loaded = requests.findByUser(anonymous, CloudRequest.class);

        // The anonymous user gets both rows: alice's event log row at 1000 comes first, then its
        // own data row at 2000.
        assertEquals(2, loaded.size());
        // The payload comes back as an AssistantEventLogEntry object, so non-string payloads are
        // rebuilt to their type.
        AssistantEventLogEntry back = loaded.get(0).getCloudRequestPayload().getPayload();
        assertEquals(AssistantEventLogEntry.EventId.APP_CRASHED, back.getEventId());
        assertEquals(RequestType.DEVICE_DATA, loaded.get(1).getType());
        // findByUserAndType narrows the same user's rows to one type, leaving only the data row.
        assertEquals(1, requests.findByUserAndType(anonymous, CloudRequest.class, RequestType.DEVICE_DATA).size());
    }

    @Test
    public void setUserStoresTheUserAndClearsTheTokensOfTheOthers() {
        CloudUser alice = new CloudUser();
        alice.setId("u1");
        alice.setAccessToken("token");
        users.setUser(alice);
        CloudUser bob = new CloudUser();
        bob.setId("u2");
        bob.setAccessToken("token2");
        bob.setLastLogin(new java.util.Date(5000));
        // Storing bob after alice makes bob current.
        users.setUser(bob);

        // Both users stay stored; setting a new user does not delete the earlier one.
        assertEquals(2, users.getAllUsers().size());
        CloudUser current = users.getCurrentUser();
        assertEquals("u2", current.getId());
        assertEquals("token2", current.getAccessToken());
        assertEquals(5000, current.getLastLogin().getTime());
        for (CloudUser user : users.getAllUsers()) {
            if (user.getId().equals("u1")) {
                // Alice's access token is cleared once bob is set, while bob keeps "token2" and
                // his lastLogin of 5000 ms.
                assertNull(user.getAccessToken());
            }
        }
    }

    @Test
    public void queuedRowsSurviveReopeningTheDatabase() {
        CloudUser alice = storedUser("u1", "alice@example.org");
        requests.remove(request(alice, 1000, RequestType.DEVICE_DATA, "data"));

        // Destroying FlowManager and initialising it again reopens the database file, so the row
        // read next comes from storage.
        FlowManager.destroy();
        openDatabase();

        // getCurrentUser returns alice, the only stored user, whose row was written before the
        // reopen.
        List<CloudRequest> loaded = requests.findByUser(users.getCurrentUser(), CloudRequest.class);
        assertEquals(1, loaded.size());
        assertEquals("data", loaded.get(0).getCloudRequestPayload().getPayload());
    }
}
