package ch.evvarix.nfcapp.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
        Intent next = ScanConfigureTransmitTest.awaitNextScreen(activity);

        assertEquals("ch.evvarix.nfcapp.ACTION_SCAN", next.getAction());
        assertTrue(activity.isFinishing());
    }
}
