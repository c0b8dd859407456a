/*
 * Follows the UI path from a scanned NtagFieldDevice to the server-made report. The configuration
 * screen is built from the scanned data, its view tree is polled for a visible button with the
 * given label, and clicking it yields the intent for the report screen. That screen's started
 * activities are then polled for an ACTION_VIEW intent, whose content URI is read as the PDF and
 * searched for the title, a device identifier and both datapoint values.
 */
package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity;
import ch.evvarix.nfcapp.ui.activities.ScannedConfiguration;
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity;
import de.trox.flowcheck.R;
import standin.device.NtagFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;

/**
 * The shipped profile's "Commissioning report" button of a scanned device: the report screen has
 * the stand-in server make the report from the device's values and opens the PDF it returns.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class CommissioningReportJobTest extends CloudAppTestServer {

    @Test
    public void reportOfTheScannedDeviceIsMadeByTheServerAndOpened() throws Exception {
        // Going online comes before the login, so the login can reach the server.
        CloudAppTestServer.goOnline();
        AppParts.cloudConnectorFactory().getConnector().login("bob@example.com", "secret");
        NtagFieldDevice device = new NtagFieldDevice(new byte[]{0x04, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76});
        // Setpoint 666 (datapoint 3) and Mode 0 (datapoint 4)
        device.setValue(19, new byte[]{0x02, (byte) 0x9A, 0x00});
        // The configuration screen reads the scanned device from the "data" extra.
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), ConfigurationActivity.class)
                .putExtra("data", ScannedConfiguration.of(device));
        ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class, scanned).setup().get();
        // the button shows once its action's availability is known
        View[] button = new View[1];
        CloudAppTestServer.waitFor(() -> (button[0] = shownButton(configuration.getWindow().getDecorView(), "Commissioning report")) != null);

        button[0].performClick();
        // Robolectric does not start the next activity itself, so the intent the click started is
        // taken and the report screen is built from it.
        ShowReportsActivity reports = Robolectric.buildActivity(ShowReportsActivity.class, shadowOf(configuration).getNextStartedActivity()).setup().get();
        Intent[] viewer = new Intent[1];
        CloudAppTestServer.waitFor(() -> {
            // Once a viewer intent is found, polling stops taking intents; started intents that
            // are not ACTION_VIEW are taken and dropped.
            Intent next = viewer[0] == null ? shadowOf(reports).getNextStartedActivity() : null;
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                viewer[0] = next;
            }
            return viewer[0] != null;
        });

        // left open: closing the provider's stream needs java.io opened to reflection
        InputStream pdf = reports.getContentResolver().openInputStream(viewer[0].getData());
        // ISO-8859-1 maps each byte to one char, so the binary PDF decodes without errors and its
        // text can be searched.
        String text = new String(pdf.readAllBytes(), StandardCharsets.ISO_8859_1);
        // Passing the text as the message shows the whole content when the check fails.
        assertTrue(text, text.contains("Commissioning report") && text.contains("18030-10010-000-001")
                && text.contains("3: 666") && text.contains("4: 0"));
    }

    // Returns the first touchable view with the parameter_button id whose text matches and that
    // isShown, meaning it and its ancestors are visible; returns null if none matches. Each
    // matching view is cast to Button, and contentEquals compares a CharSequence, so styled text
    // still matches.
    private static View shownButton(View screen, String text) {
        for (View view : screen.getTouchables()) {
            if (view.getId() == R.id.parameter_button && text.contentEquals(((Button) view).getText()) && view.isShown()) {
                return view;
            }
        }
        return null;
    }
}
