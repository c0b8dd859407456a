package ch.evvarix.nfcapp.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;

@RunWith(ManifestAppTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void splashOpensTheScanScreen() throws InterruptedException {
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // profiles reload on the IO dispatcher, then the splash waits out its delay on the main looper
        Intent next = null;
        for (long end = System.currentTimeMillis() + 60_000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
        }

        assertNotNull(next);
        assertEquals("ch.evvarix.nfcapp.ACTION_SCAN", next.getAction());
        assertTrue(activity.isFinishing());
    }
}
