package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import ch.evvarix.nfcapp.cloud.impl.CloudRequestLogger;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.clouddb.CloudRequestRepository;
import ch.evvarix.nfcapp.clouddb.UserRepository;
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity;
import ch.evvarix.standin.cloud.CloudStandInServer;
import standin.device.NtagFieldDevice;
import standin.device.PanasonicFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;
import standin.nfc.StandInTags;

/**
 * When the scan screen reads the stand-in device (NTAG, then Panasonic), it queues the device's data in the app's
 * database; with no network known to the app the upload worker is scheduled, and when it runs the data (with the
 * settings read from the device) reaches the cloud's device store and leaves the queue.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class DeviceDataUploadJobTest extends CloudAppTestServer {

    @Test
    public void readDeviceDataIsQueuedAndUploadedByTheWorker() throws Exception {
        NtagFieldDevice device = new NtagFieldDevice(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
        // Setpoint 666 (datapoint 3) and Mode 0 (datapoint 4)
        device.setValue(19, new byte[]{0x02, (byte) 0x9A, 0x00});
        // the stand-in device's tag reaches the open scan screen
        Robolectric.buildActivity(AssistantScanActivity.class).setup().newIntent(StandInTags.intentOf(device));

        CloudUser user = new UserRepository().getCurrentUser();
        CloudRequestRepository rows = new CloudRequestRepository(new CloudRequestLogger(AssistantEventLogEventHandler.EMPTY_HANDLER));
        CloudAppTestServer.waitFor(() -> !rows.findByUser(user, CloudRequest.class).isEmpty());
        CloudRequest queued = rows.findByUser(user, CloudRequest.class).get(0);
        assertEquals(CloudRequest.RequestType.DEVICE_DATA, queued.getType());
        assertEquals("33445566" + "51C000010203040506070809", queued.getCloudDevice().getSic().toUpperCase());

        // the Panasonic stand-in (VAV profile) with airflow setpoint 333, read by the next scan
        PanasonicFieldDevice vav = new PanasonicFieldDevice(new byte[]{0x12, 0x34, 0x56, 0x78}, 1, 1);
        vav.setConfigBytes(75 - PanasonicFieldDevice.CONFIG_ADDRESS, new byte[]{0x01, 0x4D});
        Robolectric.buildActivity(AssistantScanActivity.class).setup().newIntent(StandInTags.intentOf(vav));
        CloudAppTestServer.waitFor(() -> rows.findByUser(user, CloudRequest.class).size() == 2);

        CloudAppTestServer.runEnqueuedWork("data-upload");
        CloudAppTestServer.waitFor(() -> rows.findByUser(user, CloudRequest.class).isEmpty());
        CloudStandInServer.Device stored = server.findDeviceBySic(queued.getCloudDevice().getSic());
        assertNotNull(stored);
        JsonNode data = stored.data.get(0).path("samples").get(0).path("data");
        assertEquals("666 0", data.path("3").asText() + " " + data.path("4").asText());
        JsonNode vavData = server.findDeviceBySic("12345678" + "52C000010203040506070809").data.get(0).path("samples").get(0).path("data");
        assertEquals(333, vavData.path("3").asInt());
    }
}
