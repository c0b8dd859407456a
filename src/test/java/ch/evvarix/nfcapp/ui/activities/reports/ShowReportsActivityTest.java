package ch.evvarix.nfcapp.ui.activities.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolver;
import ch.evvarix.nfcapp.ui.activities.reports.states.ReportErrorState;
import ch.evvarix.nfcapp.ui.activities.reports.states.ReportLoadState;
import ch.evvarix.standin.cloud.CloudStandInServer;

/**
 * The report buttons of a device open ShowReportsActivity, which loads the report from the cloud
 * stand-in and opens its PDF through the app's FileProvider.
 */
@RunWith(ManifestAppTestRunner.class)
public class ShowReportsActivityTest {

    private static CloudStandInServer server;
    private DeviceProfile profile;
    private Configuration configuration;

    /** Started before the app, which takes the sign-in address from the setting when it starts. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = ReportDevice.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        server.reports.clear();
        profile = ReportDevice.profile();
        configuration = ReportDevice.configuration(null, profile);
    }

    /** Presses the device's report button of the given action and opens the screen it starts. */
    private ShowReportsActivity pressReportButton(DisplayParameter.ButtonAction action) throws Exception {
        if (!AppParts.cloudConnectorFactory().isConnected()) {
            AppParts.cloudConnectorFactory().getConnector().login("bob@example.com", "secret");
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayParameter button = new DisplayParameter.Builder(profile).setName("report")
                .setDisplayType(DisplayParameter.DisplayType.BUTTON).setButtonAction(action).build();
        new ButtonActionResolver(AppParts::reportService, AppParts.deviceProfileLoader())
                .getButtonActionHandler(button).perform(host, configuration, configuration);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ShowReportsActivity.class, intent).setup().get();
    }

    private static String pdfText(Activity activity, Uri uri) throws Exception {
        // left open: closing the provider's stream needs java.io opened to reflection
        InputStream in = activity.getContentResolver().openInputStream(uri);
        return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void calibrationCertificateOfTheDeviceIsLoadedAndOpened() throws Exception {
        ReportDevice.networkAvailable();
        server.addReport("CALIBRATION", ReportDevice.NFC_ID + ReportDevice.SIC, ReportDevice.NFC_ID, null,
                new ch.evvarix.standin.cloud.SimplePdfWriter().title("Calibration certificate").line("Certified").toBytes());

        ShowReportsActivity activity = pressReportButton(DisplayParameter.ButtonAction.LOAD_CALIBRATION_CERTIFICATE);
        Intent view = ReportDevice.nextViewer(activity);

        assertEquals(activity.getPackageName() + ".provided_files", view.getData().getAuthority());
        assertTrue(pdfText(activity, view.getData()).contains("Certified"));
    }

    @Test
    public void commissioningReportIsMadeFromTheDeviceValues() throws Exception {
        ReportDevice.networkAvailable();

        ShowReportsActivity activity = pressReportButton(DisplayParameter.ButtonAction.LOAD_COMMISSIONING_REPORT);
        Intent view = ReportDevice.nextViewer(activity);

        String pdf = pdfText(activity, view.getData());
        assertTrue(pdf.contains("Commissioning report"));
        assertTrue(pdf.contains("deviceName: Room 12"));
    }

    @Test
    public void withoutNetworkTheScreensShowTheirNoConnectionStates() throws Exception {
        assertEquals(ReportErrorState.ERROR_NO_CONNECTION_LOADING_COMMISSIONING_REPORT,
                pressReportButton(DisplayParameter.ButtonAction.LOAD_COMMISSIONING_REPORT).getCurrentStatus());
        assertEquals(ReportLoadState.NO_CONNECTION_ON_LOADING_REPORT,
                pressReportButton(DisplayParameter.ButtonAction.LOAD_CALIBRATION_CERTIFICATE).getCurrentStatus());
    }

    @Test
    public void missingReportAndCloudMaintenanceShowTheirErrors() throws Exception {
        ReportDevice.networkAvailable();
        ShowReportsActivity missing = pressReportButton(DisplayParameter.ButtonAction.LOAD_CALIBRATION_CERTIFICATE);
        assertEquals(ReportErrorState.ERROR_REPORT_NOT_AVAILABLE,
                ReportDevice.await(() -> missing.getCurrentStatus() == ReportErrorState.ERROR_REPORT_NOT_AVAILABLE ? missing.getCurrentStatus() : null));

        server.setStatus("CURRENT_MAINTENANCE");
        try {
            ShowReportsActivity down = pressReportButton(DisplayParameter.ButtonAction.LOAD_CALIBRATION_CERTIFICATE);
            ReportDevice.await(() -> down.getCurrentStatus() == ReportErrorState.ERROR_CLOUD_NOT_AVAILABLE);
        } finally {
            server.setStatus("UP");
        }
    }
}
