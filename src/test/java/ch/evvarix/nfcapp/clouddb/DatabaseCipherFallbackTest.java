package ch.evvarix.nfcapp.clouddb;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import ch.evvarix.nfcapp.application.DatabaseConfigurator;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;

import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

/**
 * Where SQLCipher's native library cannot load (as on the JVM), the app's database setup falls back to the plain
 * helper, and the database works.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseCipherFallbackTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @After
    public void closeDatabase() {
        FlowManager.destroy();
    }

    @Test
    public void databaseOpensWithThePlainHelperAndKeepsUsers() {
        new DatabaseConfigurator().configure(context);

        CloudUser user = new CloudUser();
        user.setId("u1");
        new UserRepository().setUser(user);

        assertEquals("u1", new UserRepository().getCurrentUser().getId());
    }
}
