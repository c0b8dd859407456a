/*
 * Tests ReportCloudClient against the server started by CloudTestWiring, with a fresh wiring made
 * before each test and closed after it, so no reports or settings carry over between tests. Each
 * test signs in a user and calls one client operation: making a commissioning report, creating,
 * listing and loading a MID report, or provoking a refusal. The refusal tests pin which exception
 * type, code and message each server answer becomes.
 */
package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.evvarix.nfcapp.cloud.impl.CloudHttpException;
import ch.evvarix.nfcapp.cloud.impl.DataSample;
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSample;
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningDataRequest;
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest;
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest;
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest;
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest;
import ch.evvarix.nfcapp.model.config.AppInstanceId;
import ch.evvarix.nfcapp.model.ui.Language;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain Application keeps the app's own Application class from being created, so CloudTestWiring
 * supplies every cloud part.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(application = android.app.Application.class)
public class ReportCloudClientTest {

    private static final String NFC_ID = "0A1B2C3D";
    /**
     * The SIC is the NFC id followed by 24 more characters, and requests carry NFC_ID and this SIC
     * side by side.
     */
    private static final String SIC = NFC_ID + "0123456789ABCDEF01234567";
    private static final AppInstanceId CORRELATION_ID = AppInstanceId.create("APP:report-test");

    private CloudTestWiring cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudTestWiring();
    }

    @After
    public void tearDown() {
        cloud.close();
    }

    /**
     * ISO-8859-1 maps each byte to one char, so a binary PDF can be searched for plain text.
     */
    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    /**
     * All MID requests share serial number, device ids and values and differ only in the template
     * id; the LinkedHashMap keeps the values in insertion order.
     */
    private static GenerateReportRequest midRequest(String templateId) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("meterNumber", "M-4711");
        values.put("installer", "Alice Example");
        return new GenerateReportRequest("SN-MID-1", NFC_ID, SIC, new ReportTemplateData(templateId, Language.EN, values), CORRELATION_ID);
    }

    @Test
    public void commissioningReportIsAPdfHoldingTheDeviceValues() throws Exception {
        cloud.connector.login("bob@example.com", "secret");
        Map<String, DataSample> values = new LinkedHashMap<>();
        values.put("nominalFlow", new DataSample(123.5, false));
        values.put("deviceName", new DataSample("Room 12", false));
        CommissioningDataRequest data = new CommissioningDataRequest("PROFILE_1/2", 1700000000000L, "en", "Europe/Zurich",
                Collections.singletonMap("AirFlow", "cubicMetrePerHour"), new DeviceDataSample(values));

        // The client returns the report as a local file, whose bytes and name are checked below.
        File pdf = cloud.reportClient.generateCommissioningReport(new CommissioningGenerateReportRequest(NFC_ID, SIC, data, CORRELATION_ID));

        String content = text(pdf);
        assertTrue(content.startsWith("%PDF-"));
        assertTrue(content.contains("nominalFlow: 123.5"));
        assertTrue(content.contains("deviceName: Room 12"));
        assertTrue(pdf.getName().startsWith("commissioning_report_"));
    }

    @Test
    public void midReportIsListedAndOpens() throws Exception {
        cloud.connector.login("alice@example.com", "secret");

        // The id returned by createReport is what the list must contain and what loadReport
        // fetches.
        String id = cloud.reportClient.createReport(midRequest("MID_TEMPLATE_1"));
        // The list is asked for by the same serial number the request used.
        List<ReportDescriptor> reports = cloud.reportClient.getReportList(new GetReportsListRequest(NFC_ID, SIC, "SN-MID-1", CORRELATION_ID));
        File pdf = cloud.reportClient.loadReport(new LoadReportRequest(id, NFC_ID, SIC, AppSupportedReportType.MID_REPORT, CORRELATION_ID));

        // Exactly one report is expected, since each test gets a new server.
        assertEquals(1, reports.size());
        assertEquals(AppSupportedReportType.MID_REPORT, reports.get(0).getType());
        assertEquals(id, reports.get(0).getId());
        assertTrue(text(pdf).contains("meterNumber: M-4711"));
    }

    /**
     * This user can make commissioning reports but, as the expected 403 shows, not MID reports.
     */
    @Test
    public void userWithoutTheCommissionerRoleGetsAnAuthorizationError() {
        cloud.connector.login("bob@example.com", "secret");
        try {
            cloud.reportClient.createReport(midRequest("MID_TEMPLATE_1"));
            fail();
        } catch (CloudOptionalErrorException e) {
            // getErrorCode returns an Integer here, so it is compared with a boxed 403.
            assertEquals(Integer.valueOf(403), e.getErrorCode());
        }
    }

    @Test
    public void forbiddenDeviceOfACommissionerIsAnUnknownDevice() {
        cloud.connector.login("alice@example.com", "secret");
        // Adding the SIC to unknownReportDevices makes the server refuse this device to a user who
        // otherwise may create reports.
        cloud.server.unknownReportDevices.add(SIC);
        try {
            cloud.reportClient.createReport(midRequest("MID_TEMPLATE_1"));
            fail();
        } catch (CloudErrorCodeException e) {
            // The same 403 code as for the missing role comes back here as
            // CloudErrorCodeException, carrying the message "Unknown device".
            assertEquals(403, e.getErrorCode().intValue());
            assertEquals("Unknown device", e.getMessage());
        }
    }

    @Test
    public void unknownTemplateAndMaintenanceKeepTheirStatus() {
        cloud.connector.login("alice@example.com", "secret");
        // With MID_TEMPLATE_1 as the only registered template, "OTHER" is unknown and must give
        // 404.
        cloud.server.midTemplates.add("MID_TEMPLATE_1");
        try {
            cloud.reportClient.createReport(midRequest("OTHER"));
            fail();
        } catch (CloudErrorCodeException e) {
            assertEquals(404, e.getErrorCode().intValue());
        }
        // The template check runs first, while the server is still up; under maintenance even a
        // known template gives 503, and it arrives as CloudHttpException.
        cloud.server.setStatus("CURRENT_MAINTENANCE");
        try {
            cloud.reportClient.createReport(midRequest("MID_TEMPLATE_1"));
            fail();
        } catch (CloudHttpException e) {
            assertEquals(503, e.getErrorCode().intValue());
        }
    }
}
