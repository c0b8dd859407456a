package ch.evvarix.nfcapp.ui.activities.reports;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

import ch.evvarix.nfcapp.cloud.CloudEnvironment;
import ch.evvarix.nfcapp.di.component.AppParts;
import ch.evvarix.nfcapp.model.config.AppInstanceId;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.MetaData;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationUiModelImpl2;
import ch.evvarix.nfcapp.model.config.impl.DirtyFlagMode;
import ch.evvarix.nfcapp.model.raw.SerialNumber;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profile.BaseType;
import ch.evvarix.nfcapp.profile.DataProfileId;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyId;
import ch.evvarix.nfcapp.profile.PropertyType;
import ch.evvarix.standin.cloud.CloudStandInServer;

/**
 * A device with a MID sensor as the report screens see it: its profile (registered with the app's
 * profile loader under the name of a profile with a brokered MID sensor) and a configuration with
 * its chip id, SIC, sensor serial and one value published in the cloud.
 */
public final class ReportDevice {

    public static final String NFC_ID = "0A1B2C3D";
    public static final String SIC = "0123456789ABCDEF01234567";
    public static final String SENSOR_SERIAL = "SN-MID-7";

    private ReportDevice() {
    }

    public static DeviceProfile profile() {
        return DeviceProfile.deviceProfile().name("PROFILE_DDV_06_290040.xml")
                .dataProfileId(new DataProfileId("MIDDEVICE", "1.0"))
                .addProperty(new DeviceProperty.Builder().withName("DeviceMpSerialNumber").withType(PropertyType.SERIAL).build())
                .addProperty(string("NfcChipIdentification"))
                .addProperty(string("NfcSecurityIdentificationCode"))
                .addProperty(string("WaterFlowSensorComponentSerialNumber"))
                .addProperty(new DeviceProperty.Builder().withName("DeviceName").withType(PropertyType.STRING)
                        .withDevicePropertyId(new DevicePropertyId("deviceName")).isPublishedInCloud(true).withCloudUploadType(BaseType.TEXT).build())
                .build();
    }

    /** Registers the profile (and UI profile) with the app and returns a configuration of it. */
    public static Configuration configuration(UiProfile.Builder uiProfile, DeviceProfile profile) {
        AppParts.deviceProfileLoader().register(profile, uiProfile == null ? null : uiProfile.build());
        Configuration configuration = new ConfigurationUiModelImpl2(profile);
        configuration.setValueByName("DeviceMpSerialNumber", new SerialNumber(new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07}), DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED);
        configuration.setValueByName("NfcChipIdentification", NFC_ID, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED);
        configuration.setValueByName("NfcSecurityIdentificationCode", SIC, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED);
        configuration.setValueByName("WaterFlowSensorComponentSerialNumber", SENSOR_SERIAL, DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED);
        configuration.setValueByName("DeviceName", "Room 12", DirtyFlagMode.SET_DIRTY_FLAG_IF_CHANGED);
        configuration.setMetaData(new MetaData.Builder().withTagUUID("04112233" + NFC_ID).withCurrentTimestamp().setPowered(true).build());
        configuration.setAppId(AppInstanceId.create("APP:report-screen-test"));
        return configuration;
    }

    private static DeviceProperty string(String name) {
        return new DeviceProperty.Builder().withName(name).withType(PropertyType.STRING).build();
    }

    /** Starts the cloud stand-in and points the app at it. */
    public static CloudStandInServer startServer() throws Exception {
        CloudStandInServer server = new CloudStandInServer(0);
        server.start();
        System.setProperty(CloudEnvironment.BASE_URL_SETTING, server.getBaseUrl());
        return server;
    }

    /** The system tells the app that a network with internet is up. */
    public static void networkAvailable() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
    }

    /** Runs the main looper until the condition holds (the screens load on a background dispatcher). */
    public static <T> T await(Supplier<T> condition) throws InterruptedException {
        // up to a minute, however slow the machine
        for (long deadline = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    /** The next viewer the app opened, once it has opened one. */
    public static Intent nextViewer(android.app.Activity activity) throws InterruptedException {
        return await(() -> {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    return intent;
                }
            }
            return null;
        });
    }
}
