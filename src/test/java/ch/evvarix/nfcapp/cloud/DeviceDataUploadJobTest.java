package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestLogger;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.clouddb.CloudRequestRepository;
import ch.evvarix.nfcapp.clouddb.UserRepository;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.profile.BaseType;
import ch.evvarix.nfcapp.profile.DataProfileId;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyId;
import ch.evvarix.nfcapp.profile.PropertyType;
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity;
import ch.evvarix.nfcapp.ui.activities.reports.ReportDevice;
import ch.evvarix.standin.cloud.CloudStandInServer;

/**
 * With the configuration a scan hands over, the scan screen queues the device's data in the app's database; with no
 * network known to the app the upload worker is scheduled, and when it runs the data reaches the
 * cloud's device store and leaves the queue.
 */
@RunWith(ManifestAppTestRunner.class)
public class DeviceDataUploadJobTest {

    private static CloudStandInServer server;

    @BeforeClass
    public static void startServer() {
        server = CloudAppTestServer.get();
    }

    @After
    public void closeDatabase() {
        CloudAppTestServer.closeDatabase();
    }

    /** The report screens' device, its name published in the cloud as text. */
    private static DeviceProfile profile() {
        return DeviceProfile.deviceProfile().name("PROFILE_DDV_06_290040.xml")
                .dataProfileId(new DataProfileId("MIDDEVICE", "1.0"))
                .addProperty(new DeviceProperty.Builder().withName("DeviceMpSerialNumber").withType(PropertyType.SERIAL).build())
                .addProperty(new DeviceProperty.Builder().withName("NfcChipIdentification").withType(PropertyType.STRING).build())
                .addProperty(new DeviceProperty.Builder().withName("NfcSecurityIdentificationCode").withType(PropertyType.STRING).build())
                .addProperty(new DeviceProperty.Builder().withName("WaterFlowSensorComponentSerialNumber").withType(PropertyType.STRING).build())
                .addProperty(new DeviceProperty.Builder().withName("DeviceName").withType(PropertyType.STRING)
                        .withDevicePropertyId(new DevicePropertyId("deviceName")).isPublishedInCloud(true).withCloudUploadType(BaseType.TEXT).build())
                .build();
    }

    @Test
    public void readDeviceDataIsQueuedAndUploadedByTheWorker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shipped profile has no SIC property, so its reads are not uploaded; this device's profile has one.
        Configuration read = ReportDevice.configuration(null, profile());
        AssistantScanActivity scan = Robolectric.buildActivity(AssistantScanActivity.class).setup().get();
        // what the scan screen does with the configuration it has read
        scan.sendCloudRequests(scan.cloudRequestFactory.createDeviceDataRequests(read));

        CloudUser user = new UserRepository().getCurrentUser();
        CloudRequestRepository rows = new CloudRequestRepository(new CloudRequestLogger(AssistantEventLogEventHandler.EMPTY_HANDLER));
        CloudAppTestServer.waitFor(() -> !rows.findByUser(user, CloudRequest.class).isEmpty());
        CloudRequest queued = rows.findByUser(user, CloudRequest.class).get(0);
        assertEquals(CloudRequest.RequestType.DEVICE_DATA, queued.getType());

        CloudAppTestServer.runEnqueuedWork("data-upload");
        CloudAppTestServer.waitFor(() -> rows.findByUser(user, CloudRequest.class).isEmpty());
        CloudStandInServer.Device stored = server.findDeviceBySic(queued.getCloudDevice().getSic());
        assertNotNull(stored);
        assertFalse(stored.data.isEmpty());
        assertEquals("Room 12", stored.data.get(0).path("samples").get(0).path("data").path("deviceName").asText());
    }
}
