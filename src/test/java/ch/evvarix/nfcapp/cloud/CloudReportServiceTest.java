/*
 * Tests MID report generation through CloudReportService and the mapping of its failures to
 * CloudErrorTypes. The service is built by hand around a fresh CloudTestWiring. Its report API
 * forwards to the connector factory, and network availability is read from the wiring's flag. The
 * configuration holds the three identifying properties of a sensor. generate() asks for a report
 * by template id for the MID sensor slave type. On success the error type is null and the message
 * holds the new report's id, which must match the first entry of the server's report list.
 */
package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import ch.evvarix.nfcapp.analytics.EmptyAssistantEventLogEventHandler;
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestLogger;
import ch.evvarix.nfcapp.cloud.impl.report.CloudReportService;
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest;
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest;
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest;
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest;
import ch.evvarix.nfcapp.clouddb.CloudRequestRepository;
import ch.evvarix.nfcapp.model.config.AppInstanceId;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationImpl;
import ch.evvarix.nfcapp.model.config.impl.DirtyFlagMode;
import ch.evvarix.nfcapp.model.ui.Language;
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactoryImpl;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.PropertyType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** MID report generation through CloudReportService against the stand-in server, and how its failures become CloudErrorTypes. */
@RunWith(ManifestAppTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudReportServiceTest {

    private static final String NFC_ID = "0A1B2C3D";
    private static final String SIC = "0123456789ABCDEF01234567";

    private CloudTestWiring cloud;
    private CloudReportService service;
    private Configuration configuration;
    /**
     * The same event context is passed to every service call in these tests.
     */
    private final CloudEventLoggingSettings.CloudEventContext context = new CloudEventLoggingSettings.SimpleContext("test");

    @Before
    public void setUp() throws Exception {
        // A new wiring per test means the server state and the login from one test do not carry
        // into the next.
        cloud = new CloudTestWiring();
        // Report calls of the request executor, which hands them to the connector factory.
        CloudReportApi reportApi = new CloudReportApi() {
            public String generateReport(GenerateReportRequest request) { return cloud.connectorFactory.generateReport(request); }
            public File generateCommissioningReport(CommissioningGenerateReportRequest request) { return cloud.connectorFactory.generateCommissioningReport(request); }
            public File loadReport(LoadReportRequest request) { return cloud.connectorFactory.loadReport(request); }
            public List<ReportDescriptor> getReportsList(GetReportsListRequest request) { return cloud.connectorFactory.getReportsList(request); }
            // Session, disconnect and cache calls do nothing, so the tests only exercise the
            // report requests themselves.
            public void refreshSession() { }
            public void disconnect() { }
            public void clearReportCache() { }
            public void clearLocalReports() { }
        };
        CloudRequestLogger requestLogger = new CloudRequestLogger(new EmptyAssistantEventLogEventHandler());
        // Several collaborators are passed as null, and the request logger feeds an empty event
        // handler; only the connector factory, repository, report API, slave description factory,
        // bus, network state and context are real.
        service = new CloudReportService(cloud.connectorFactory, new CloudRequestRepository(requestLogger), reportApi,
                new BrokeredSlaveDescriptionFactoryImpl(), cloud.bus, null, new NetworkStateProvider() {
                    // The flag is read on each call, so a test can switch the network off after
                    // the service is built.
                    public boolean isNetworkAvailable() { return cloud.networkAvailable; }
                    public void initialize(android.content.Context context) { }
                }, cloud.context,
                null, null, requestLogger, new EmptyAssistantEventLogEventHandler());

        // The profile declares only the three string properties that the configuration sets below.
        DeviceProfile profile = DeviceProfile.deviceProfile().name("PROFILE_DDV_06_290040.xml")
                .addProperty(stringProperty("NfcChipIdentification"))
                .addProperty(stringProperty("NfcSecurityIdentificationCode"))
                .addProperty(stringProperty("WaterFlowSensorComponentSerialNumber"))
                .build();
        configuration = new ConfigurationImpl(profile);
        configuration.setValueByName("NfcChipIdentification", NFC_ID, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED);
        configuration.setValueByName("NfcSecurityIdentificationCode", SIC, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED);
        configuration.setValueByName("WaterFlowSensorComponentSerialNumber", "SN-MID-7", DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED);
        configuration.setAppId(AppInstanceId.create("APP:report-service-test"));
    }

    @After
    public void tearDown() {
        cloud.close();
    }

    private static DeviceProperty stringProperty(String name) {
        return new DeviceProperty.Builder().withName(name).withType(PropertyType.STRING).build();
    }

    private CloudErrorInfo generate(String templateId) {
        // Requests English output with a single template parameter, meterNumber set to "M-7".
        ReportTemplateData template = new ReportTemplateData(templateId, Language.EN, Collections.singletonMap("meterNumber", "M-7"));
        return service.generateReport(configuration, template, BrokeredSlaveDescriptionFactoryImpl.SlaveType.MID_SENSOR, context);
    }

    @Test
    public void midReportOfTheSensorIsGeneratedAndListed() {
        cloud.connector.login("alice@example.com", "secret");

        CloudErrorInfo info = generate("MID_TEMPLATE_1");

        // A null error type marks success, and the message then carries the generated report's id.
        assertNull(info.getErrorType());
        assertNotNull(info.getMessage());
        CloudResult<List<ReportDescriptor>> list = service.loadReportsList(configuration, BrokeredSlaveDescriptionFactoryImpl.SlaveType.MID_SENSOR, context);
        // The first listed report's id must equal the id returned by generation, tying the list to
        // the report just made.
        assertEquals(info.getMessage(), list.getValue().get(0).getId());
    }

    @Test
    public void userWithoutTheRoleGetsRoleMissing() {
        cloud.connector.login("bob@example.com", "secret");

        // This second user lacks the commissioner role that the first user holds, and the service
        // reports that as MID_ROLE_MISSING.
        assertEquals(CloudErrorType.MID_ROLE_MISSING, generate("MID_TEMPLATE_1").getErrorType());
    }

    @Test
    public void serverErrorsMapToTheirTypes() {
        cloud.connector.login("alice@example.com", "secret");
        // Server state set here accumulates over the test: once MID_TEMPLATE_1 is a known MID
        // template, "OTHER" is rejected as unknown.
        cloud.server.midTemplates.add("MID_TEMPLATE_1");
        assertEquals(CloudErrorType.UNKNOWN_TEMPLATE, generate("OTHER").getErrorType());

        // With the device registered as unknown on the server, a valid template now fails as
        // UNKNOWN_DEVICE.
        cloud.server.unknownReportDevices.add(NFC_ID + SIC);
        assertEquals(CloudErrorType.UNKNOWN_DEVICE, generate("MID_TEMPLATE_1").getErrorType());

        // The device is still unknown at this point, yet the maintenance status takes precedence
        // and the result is CLOUD_DOWN.
        cloud.server.setStatus("CURRENT_MAINTENANCE");
        assertEquals(CloudErrorType.CLOUD_DOWN, generate("MID_TEMPLATE_1").getErrorType());
    }
}
