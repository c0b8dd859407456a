package ch.evvarix.nfcapp.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Future;

import ch.ergon.android.util.task.CommandResult;
import ch.evvarix.nfcapp.model.config.Configuration;
import standin.device.NtagFieldDevice;
import standin.nfc.StandInTags;

/**
 * Reads a stand-in device as the scan screen does: the app's scan screen gets the tag intent and
 * its own reader reads the configuration that the workflow screens are started with.
 * Needs {@code @Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})}.
 */
public final class ScannedConfiguration {
    private ScannedConfiguration() {
    }

    public static Bundle of(NtagFieldDevice device) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<AssistantScanActivity> screen = Robolectric.buildActivity(AssistantScanActivity.class, StandInTags.intentOf(device)).setup();
        AssistantScanActivity scan = screen.get();
        Future<CommandResult<Configuration>> read = scan.nfcReader.schedule(new ch.ergon.android.util.task.ResultCallback.SimpleResultCallback<Configuration>() {
            @Override
            public void onResult(CommandResult<Configuration> result) {
            }

            @Override
            public void onCancelled() {
            }
        });
        for (long end = System.currentTimeMillis() + 60_000; !read.isDone() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        CommandResult<Configuration> result = read.get();
        if (!result.isSuccess()) {
            throw new AssertionError("reading the device failed", result.getException());
        }
        // the configuration screen opens on top of the scan screen
        screen.pause().stop();
        return result.getValue().toBundle();
    }

    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        } while (System.currentTimeMillis() < end);
    }
}
