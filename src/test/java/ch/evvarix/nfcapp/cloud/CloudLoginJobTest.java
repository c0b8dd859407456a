/*
 * Drives the full app against the shared cloud test server. signIn opens the login screen, reports
 * the network as available, fills in the form and presses sign-in. The tests then poll with
 * waitFor, because the result arrives asynchronously. A successful sign-in finishes the screen
 * with RESULT_OK and enqueues "user-sync" work. Signing out on settings through its confirmation
 * dialog disconnects, removes the logout entry and leaves no sync enqueued.
 */
package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.ui.activities.SettingsActivity;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity;
import de.trox.flowcheck.R;

/**
 * Sign-in on the cloud login screen as the main menu opens it, the signed-in user on the settings
 * screen, sign-out there; and a wrong password shown on the login form.
 */
@RunWith(ManifestAppTestRunner.class)
public class CloudLoginJobTest {

    /**
     * The server must run and publish its address before the app is created, because the
     * Application reads the address at creation.
     */
    @BeforeClass
    public static void startServer() {
        CloudAppTestServer.get();
    }

    /**
     * Destroying FlowManager closes this test's database so that the next test's app opens its
     * own.
     */
    @After
    public void closeDatabase() {
        CloudAppTestServer.closeDatabase();
    }

    private static CloudLoginActivity signIn(String email, String password) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudLoginActivity.class);
        CloudLoginActivity login = Robolectric.buildActivity(CloudLoginActivity.class, intent).setup().get();
        // goOnline notifies only callbacks registered so far, so it runs after setup has let the
        // screen register its listener.
        CloudAppTestServer.goOnline();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    @Test
    public void userSignsInIsShownAndSignsOut() throws Exception {
        CloudLoginActivity login = signIn("alice@example.com", "secret");
        // waitFor gives up after 60 seconds with an AssertionError instead of hanging.
        CloudAppTestServer.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(userSyncScheduled());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference logout = settings.settingsFragment.findPreference("ch.evvarix.nfcapp.logout");
        // The title is passed as the failure message so a mismatch shows what was displayed; it
        // must end with the user's full name in parentheses.
        assertTrue(logout.getTitle().toString(), logout.getTitle().toString().endsWith("(Alice Example)"));

        // Calls the change listener directly with true, as if the entry were toggled; the
        // confirmation it opens is answered positively on the next line.
        logout.getOnPreferenceChangeListener().onPreferenceChange(logout, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the confirmation so that the sign-out has taken
        // effect before the assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(settings.cloudConnectorFactory.isConnected());
        assertNull(settings.settingsFragment.findPreference("ch.evvarix.nfcapp.logout"));
        assertFalse(userSyncScheduled());
    }

    /**
     * Counts only ENQUEUED work, so cancelled or finished sync work under the tag reads as not
     * scheduled.
     */
    private static boolean userSyncScheduled() throws Exception {
        return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("user-sync").get()
                .stream().anyMatch(info -> info.getState() == WorkInfo.State.ENQUEUED);
    }

    @Test
    public void wrongPasswordIsShownOnTheForm() throws InterruptedException {
        CloudLoginActivity login = signIn("alice@example.com", "wrong");
        EditText password = login.findViewById(R.id.password);
        // The error is set asynchronously after the server rejects the password, hence the wait
        // instead of an immediate check.
        CloudAppTestServer.waitFor(() -> password.getError() != null);

        assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
        // A rejected sign-in keeps the login screen open so the user can retry.
        assertFalse(login.isFinishing());
    }
}
