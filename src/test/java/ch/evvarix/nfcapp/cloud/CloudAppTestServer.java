package ch.evvarix.nfcapp.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkGenerationalId;

import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.After;
import org.junit.BeforeClass;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ch.evvarix.standin.cloud.CloudStandInServer;

/**
 * One cloud stand-in server for the job tests that start the whole app: it runs before the
 * Application is created, which reads its address from {@value CloudEnvironment#BASE_URL_SETTING}.
 * The job tests extend it: it starts the server before their app and closes the app's database after each test.
 */
public abstract class CloudAppTestServer {

    static CloudStandInServer server;

    @BeforeClass
    public static void startServer() {
        get();
    }

    @After
    public void closeAppDatabase() {
        closeDatabase();
    }

    public static synchronized CloudStandInServer get() {
        if (server == null) {
            try {
                server = new CloudStandInServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.start();
        }
        // other tests point the app at servers of their own
        System.setProperty(CloudEnvironment.BASE_URL_SETTING, server.getBaseUrl());
        return server;
    }

    /** Closes the app's database, as the process ends, so that the next test's app opens its own. */
    static void closeDatabase() {
        FlowManager.destroy();
    }

    /** The device gains a network with internet, as the connectivity service tells the app. */
    public static void goOnline() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
    }

    /**
     * The work enqueued under the tag is due and its constraints are met: WorkManager's processor
     * runs it, as its scheduler would hand it over.
     */
    static void runEnqueuedWork(String tag) throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        for (WorkInfo info : workManager.getWorkInfosByTag(tag).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) {
                workManager.startWork(new StartStopToken(new WorkGenerationalId(info.getId().toString(), 0)));
            }
        }
    }

    /** Runs the main looper until the condition holds, giving background threads time in between. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }
}
