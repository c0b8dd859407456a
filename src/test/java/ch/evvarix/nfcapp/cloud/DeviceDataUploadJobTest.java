package ch.evvarix.nfcapp.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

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
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;
import standin.nfc.StandInTags;

/**
 * When the scan screen reads the stand-in device, it queues the device's data in the app's database; with no
 * network known to the app the upload worker is scheduled, and when it runs the data reaches the
 * cloud's device store and leaves the queue.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class DeviceDataUploadJobTest extends CloudAppTestServer {

    @Test
    public void readDeviceDataIsQueuedAndUploadedByTheWorker() throws Exception {
        NtagFieldDevice device = new NtagFieldDevice(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
        // the stand-in device's tag reaches the open scan screen
        Robolectric.buildActivity(AssistantScanActivity.class).setup().newIntent(StandInTags.intentOf(device));

        CloudUser user = new UserRepository().getCurrentUser();
        CloudRequestRepository rows = new CloudRequestRepository(new CloudRequestLogger(AssistantEventLogEventHandler.EMPTY_HANDLER));
        CloudAppTestServer.waitFor(() -> !rows.findByUser(user, CloudRequest.class).isEmpty());
        CloudRequest queued = rows.findByUser(user, CloudRequest.class).get(0);
        assertEquals(CloudRequest.RequestType.DEVICE_DATA, queued.getType());
        assertEquals("33445566" + "51C000010203040506070809", queued.getCloudDevice().getSic().toUpperCase());

        CloudAppTestServer.runEnqueuedWork("data-upload");
        CloudAppTestServer.waitFor(() -> rows.findByUser(user, CloudRequest.class).isEmpty());
        CloudStandInServer.Device stored = server.findDeviceBySic(queued.getCloudDevice().getSic());
        assertNotNull(stored);
        assertFalse(stored.data.isEmpty());
    }
}
