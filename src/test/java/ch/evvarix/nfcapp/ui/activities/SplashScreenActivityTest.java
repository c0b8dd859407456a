/*
 * Checks that the splash screen starts the scan screen once, after its profile reload and delay,
 * and finishes itself, also when it is paused and resumed before the delay runs out.
 */
package ch.evvarix.nfcapp.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;

@RunWith(ManifestAppTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void splashOpensTheScanScreen() throws InterruptedException {
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // profiles reload on the IO dispatcher, then the splash waits out its delay on the main looper
        Intent next = ScanConfigureTransmitTest.awaitNextScreen(activity);

        assertEquals("ch.evvarix.nfcapp.ACTION_SCAN", next.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashPausedAndResumedWithinItsDelayOpensTheScanScreenOnce() throws InterruptedException {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // screen briefly off while the splash shows
        splash.pause().resume();

        // Consumes the first start, so any start seen after it is a second one.
        ScanConfigureTransmitTest.awaitNextScreen(splash.get());
        Intent again = null;
        // Polls for up to five seconds; each round sleeps in real time for background work and
        // moves the main looper clock 100 ms ahead, so a second delayed start, if one was
        // scheduled, would fire.
        for (long end = System.currentTimeMillis() + 5_000; again == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            again = shadowOf(splash.get()).getNextStartedActivity();
        }

        // Null means the pause and resume did not lead to another start.
        assertNull(again);
    }
}
