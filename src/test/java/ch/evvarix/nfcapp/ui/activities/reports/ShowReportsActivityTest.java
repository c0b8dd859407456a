package ch.evvarix.nfcapp.ui.activities.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.cloud.CloudAppTestServer;
import ch.evvarix.nfcapp.cloud.CloudDevice;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.model.config.BundleData;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity;
import ch.evvarix.nfcapp.ui.activities.ScannedMidDevice;
import ch.evvarix.nfcapp.ui.activities.reports.states.ReportErrorState;
import ch.evvarix.nfcapp.ui.activities.reports.states.ReportLoadState;
import ch.evvarix.standin.cloud.CloudStandInServer;
import ch.evvarix.standin.cloud.SimplePdfWriter;
import standin.device.MidFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;

/**
 * The report buttons on the configuration screen of the scanned stand-in MID device (its profile
 * loaded from the granted profile folder) open ShowReportsActivity, which loads the report from
 * the cloud stand-in and opens its PDF through the app's FileProvider.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class ShowReportsActivityTest {

    // Static so the @BeforeClass method can set it; every test in the class uses this one server,
    // so state one test leaves behind is seen by the next.
    private static CloudStandInServer server;

    /** Started before the app, which takes the cloud's address from the setting when it starts. */
    @BeforeClass
    public static void startServer() {
        server = CloudAppTestServer.get();
    }

    private final MidFieldDevice device = new MidFieldDevice(new byte[]{0x04, 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F});
    private ConfigurationActivity configurationScreen;
    /** The device as the cloud knows it (chip id and SIC). */
    private CloudDevice cloudDevice;

    @Rule
    public TemporaryFolder granted = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Drops reports an earlier test added; without this the missing-report test could find a
        // certificate.
        server.reports.clear();
        // Must come before the scan, because the device's profile is loaded from this folder when
        // it is scanned.
        ScannedMidDevice.grantProfileFolder(granted.getRoot());
        AppParts.cloudConnectorFactory().getConnector().login("bob@example.com", "secret");
        configurationScreen = ScannedMidDevice.scan(device);
        // The SIC and NFC id of this configuration are the keys under which the tests add reports,
        // so the screen finds exactly those.
        cloudDevice = new CloudDevice((Configuration) BundleData.fromBundle(configurationScreen.getIntent().getBundleExtra("data"), configurationScreen));
    }

    /** Taps the device's report button with this title and opens the screen it starts. */
    private ShowReportsActivity pressReportButton(String title) throws Exception {
        // press yields the intent the button fires; setup() takes the activity through create,
        // start and resume, so it has begun loading when it is returned.
        return Robolectric.buildActivity(ShowReportsActivity.class, ScannedMidDevice.press(configurationScreen, title)).setup().get();
    }

    /** Of the device's two certificates the newest is opened. */
    @Test
    public void calibrationCertificateOfTheDeviceIsLoadedAndOpened() throws Exception {
        // Without going online the screens stop in their no-connection states, as the offline test
        // shows.
        CloudAppTestServer.goOnline();
        // Two certificates for the same device: the one added second, with the line "Certified",
        // is the one the assertion expects to be opened.
        server.addReport("CALIBRATION", cloudDevice.getSic(), cloudDevice.getNfcId(), null,
                new SimplePdfWriter().title("Calibration certificate").line("Superseded").toBytes());
        server.addReport("CALIBRATION", cloudDevice.getSic(), cloudDevice.getNfcId(), null,
                new SimplePdfWriter().title("Calibration certificate").line("Certified").toBytes());

        ShowReportsActivity activity = pressReportButton("Calibration certificate");
        Intent view = ScannedMidDevice.nextViewer(activity);

        // The authority is the package name plus ".provided_files", which shows the PDF was handed
        // over through the app's FileProvider.
        assertEquals(activity.getPackageName() + ".provided_files", view.getData().getAuthority());
        assertTrue(ScannedMidDevice.pdfText(activity, view.getData()).contains("Certified"));
    }

    @Test
    public void midReportOfTheSensorIsListedAndOpened() throws Exception {
        CloudAppTestServer.goOnline();
        // SN-OTHER is added as a decoy for the same device; the assertion accepts only the PDF for
        // SN-MID-7.
        server.addReport("MID", cloudDevice.getSic(), cloudDevice.getNfcId(), "SN-OTHER",
                new SimplePdfWriter().title("MID report").line("Sensor SN-OTHER").toBytes());
        server.addReport("MID", cloudDevice.getSic(), cloudDevice.getNfcId(), "SN-MID-7",
                new SimplePdfWriter().title("MID report").line("Sensor SN-MID-7").toBytes());

        ShowReportsActivity activity = pressReportButton("Show MID report");
        Intent view = ScannedMidDevice.nextViewer(activity);

        assertTrue(ScannedMidDevice.pdfText(activity, view.getData()).contains("Sensor SN-MID-7"));
    }

    // No goOnline here, and the two buttons report different kinds of state: a ReportErrorState
    // for the commissioning report and a ReportLoadState for the certificate.
    @Test
    public void withoutNetworkTheScreensShowTheirNoConnectionStates() throws Exception {
        assertEquals(ReportErrorState.ERROR_NO_CONNECTION_LOADING_COMMISSIONING_REPORT,
                pressReportButton("Commissioning report").getCurrentStatus());
        assertEquals(ReportLoadState.NO_CONNECTION_ON_LOADING_REPORT,
                pressReportButton("Calibration certificate").getCurrentStatus());
    }

    @Test
    public void missingReportAndCloudMaintenanceShowTheirErrors() throws Exception {
        CloudAppTestServer.goOnline();
        ShowReportsActivity missing = pressReportButton("Calibration certificate");
        // The supplier returns the status only once it is ERROR_REPORT_NOT_AVAILABLE and null
        // until then; await's result is what gets compared.
        assertEquals(ReportErrorState.ERROR_REPORT_NOT_AVAILABLE,
                ScannedMidDevice.await(() -> missing.getCurrentStatus() == ReportErrorState.ERROR_REPORT_NOT_AVAILABLE ? missing.getCurrentStatus() : null));

        // The finally block sets the shared server back to UP, or every later test would see the
        // cloud in maintenance.
        server.setStatus("CURRENT_MAINTENANCE");
        try {
            ShowReportsActivity down = pressReportButton("Calibration certificate");
            ScannedMidDevice.await(() -> down.getCurrentStatus() == ReportErrorState.ERROR_CLOUD_NOT_AVAILABLE);
        } finally {
            server.setStatus("UP");
        }
    }
}
