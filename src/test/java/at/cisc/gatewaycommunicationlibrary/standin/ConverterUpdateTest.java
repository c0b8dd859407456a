package at.cisc.gatewaycommunicationlibrary.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.BLESoftwareBundle;
import at.cisc.gatewaycommunicationlibrary.acl.GatewaySoftwareBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

/** An outdated converter takes the BLE app image in DFU mode, then the gateway firmware. */
@RunWith(ManifestAppTestRunner.class)
@Config(application = Application.class)
public class ConverterUpdateTest {

    @Test
    public void outdatedConverterIsUpdated() throws Exception {
        StandInConverter converter = new StandInConverter("00:11:22:33:44:66", "ZIPBN 0043", 60, "1.1.5", "2.1.1.0,0.9.0");
        StandInConverterRadio radio = new StandInConverterRadio(ApplicationProvider.getApplicationContext(), converter);
        BLEPeripheral outdated = radio.connect();

        radio.call(() -> {
            // The gateway and BLE images are short dummy byte arrays.
            outdated.updateGatewaySoftware(new GatewaySoftwareBundle(new byte[]{1, 2, 3, 4}, new BLESoftwareBundle(null, new byte[]{5, 6, 7})));
            return null;
        });

        assertFalse(converter.isDfuMode());
        assertEquals(StandInConverter.CURRENT_BLE, converter.getBleVersion());
        assertEquals(StandInConverter.CURRENT_FIRMWARE, converter.getFirmwareVersion());
    }
}
