/*
 * Tests login against the test server through a CloudTestWiring that is built fresh before each
 * test and closed after it. A plain Application is configured, so all wiring comes from that
 * object. Known credentials store the user. A wrong password throws and leaves no session. An
 * expired access token is refreshed transparently during fetchUser. Logout disconnects.
 */
package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.clouddb.UserRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

@RunWith(ManifestAppTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudLoginTest {

    private CloudTestWiring cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudTestWiring();
    }

    @After
    public void tearDown() {
        cloud.close();
    }

    @Test
    public void loginWithKnownUserStoresTheUser() {
        cloud.connector.login("alice@example.com", "secret");

        // getValidConnectionStatus yields the signed-in user, and the checks cover name, email and
        // the commissioner role from the server.
        CloudUser user = cloud.connectorFactory.getValidConnectionStatus();
        assertEquals("alice@example.com", user.getEmail());
        assertEquals("Alice", user.getFirstName());
        assertTrue(user.getRoleList().contains("METERING_COMMISSIONER"));
        // The user must also be persisted in the repository, not just held by the connection.
        assertEquals("alice@example.com", cloud.users.getCurrentUser().getEmail());
    }

    @Test
    public void wrongPasswordIsRejectedAndKeepsTheAnonymousSession() {
        try {
            cloud.connector.login("alice@example.com", "wrong");
            fail("login with a wrong password succeeded");
        } catch (CloudOptionalErrorException expected) {
            // CloudLoginActivity shows error_incorrect_password for a CloudException
        }
        // Both the factory's connection flag and the session's logged-in state must stay false
        // after the failed attempt.
        assertFalse(cloud.connectorFactory.isConnected());
        assertFalse(UserRepository.isLoggedIn(cloud.connector.getSession()));
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndStored() {
        cloud.connector.login("bob@example.com", "secret");
        String firstToken = cloud.users.getCurrentUser().getAccessToken();

        // The server invalidates issued tokens, so fetchUser succeeds only if the connector
        // refreshes the token and retries.
        cloud.server.expireAccessTokens();
        CloudUser user = cloud.connector.fetchUser();

        assertEquals("bob@example.com", user.getEmail());
        assertTrue(cloud.connectorFactory.isConnected());
        // A different stored token proves that the refreshed token was written back to the
        // repository.
        assertNotEquals(firstToken, cloud.users.getCurrentUser().getAccessToken());
    }

    @Test
    public void logoutEndsTheSession() {
        cloud.connector.login("alice@example.com", "secret");

        cloud.connectorFactory.logout();

        assertFalse(cloud.connectorFactory.isConnected());
    }
}
