package ch.evvarix.nfcapp.ui.activities.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.preference.Preference;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.cloud.CloudAppTestServer;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.cloud.ReportTemplateData;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.model.config.BundleData;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.Language;
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactoryImpl;
import ch.evvarix.nfcapp.ui.activities.ScannedConfiguration;
import ch.evvarix.nfcapp.ui.activities.ScannedMidDevice;
import ch.evvarix.nfcapp.ui.activities.SettingsActivity;
import de.trox.flowcheck.R;
import standin.device.MidFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;

/**
 * A MID report of the scanned stand-in MID device scheduled while offline (the report screen's
 * "Proceed") waits in the upload queue and shows in the settings.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class PendingReportsSettingsTest {

    /** Started before the app, which takes the cloud's address from the setting when it starts. */
    @BeforeClass
    public static void startServer() {
        CloudAppTestServer.get();
    }

    @Rule
    public TemporaryFolder granted = new TemporaryFolder();

    @Test
    public void scheduledReportShowsAsPendingInTheSettings() throws Exception {
        // the stand-in MID device, scanned with its profile from the granted profile folder
        ScannedMidDevice.grantProfileFolder(granted.getRoot());
        Bundle scanned = ScannedConfiguration.of(new MidFieldDevice(new byte[]{0x04, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26}));
        AppParts.cloudConnectorFactory().getConnector().login("alice@example.com", "secret");
        ReportService reports = AppParts.reportService();
        ReportTemplateData template = new ReportTemplateData("MID_TEMPLATE_1", Language.EN, Collections.singletonMap("meterNumber", "M-7"));

        Configuration device = BundleData.fromBundle(scanned, RuntimeEnvironment.getApplication());
        assertTrue(reports.validateTemplate(device, template,
                BrokeredSlaveDescriptionFactoryImpl.SlaveType.MID_SENSOR));
        ScannedMidDevice.await(() -> reports.getReportCount() == 1);

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference pending = activity.settingsFragment.findPreference("ch.evvarix.nfcapp.number_pending_report_generation_requests");
        assertEquals(activity.getString(R.string.settings_number_pending_report_generation_request), pending.getTitle());
        // in debug mode (on for external profiles) with the correlation id of the waiting report
        assertEquals(activity.getString(R.string.report_error_not_connected) + "\n" + activity.getString(R.string.outbox_correlation_ids)
                + "\n" + device.getAppId().getValue(), pending.getSummary());
    }
}
