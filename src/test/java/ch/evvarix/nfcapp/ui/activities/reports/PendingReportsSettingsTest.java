package ch.evvarix.nfcapp.ui.activities.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Collections;

import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.cloud.ReportTemplateData;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.model.ui.Language;
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactoryImpl;
import ch.evvarix.nfcapp.ui.activities.SettingsActivity;
import ch.evvarix.standin.cloud.CloudStandInServer;
import de.trox.flowcheck.R;

/**
 * A MID report scheduled while offline (the report screen's "Proceed") waits in the upload queue
 * and shows in the settings.
 */
@RunWith(ManifestAppTestRunner.class)
public class PendingReportsSettingsTest {

    private static CloudStandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReportDevice.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void scheduledReportShowsAsPendingInTheSettings() throws Exception {
        AppParts.cloudConnectorFactory().getConnector().login("alice@example.com", "secret");
        ReportService reports = AppParts.reportService();
        ReportTemplateData template = new ReportTemplateData("MID_TEMPLATE_1", Language.EN, Collections.singletonMap("meterNumber", "M-7"));

        assertTrue(reports.validateTemplate(ReportDevice.configuration(null, ReportDevice.profile()), template,
                BrokeredSlaveDescriptionFactoryImpl.SlaveType.MID_SENSOR));
        ReportDevice.await(() -> reports.getReportCount() == 1);

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference pending = activity.settingsFragment.findPreference("ch.evvarix.nfcapp.number_pending_report_generation_requests");
        assertEquals(activity.getString(R.string.settings_number_pending_report_generation_request), pending.getTitle());
        assertEquals(activity.getString(R.string.report_error_not_connected), pending.getSummary());
    }
}
