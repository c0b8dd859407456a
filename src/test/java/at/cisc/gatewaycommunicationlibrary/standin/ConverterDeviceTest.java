package at.cisc.gatewaycommunicationlibrary.standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;

import ch.evvarix.nfcapp.devcom.impl.TagType;
import ch.evvarix.nfcapp.devcom.impl.converter.BleConverterPeripheral;
import ch.evvarix.nfcapp.devcom.impl.converter.BleNfcDevice;
import ch.evvarix.nfcapp.devcom.impl.converter.TlvResponseParser;
import ch.evvarix.nfcapp.model.config.HexTriplet;
import ch.evvarix.nfcapp.model.eeprom.EepromData;

import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

import standin.device.PanasonicFieldDevice;

/** A device placed on the converter is read and written through the app's BLE device session. */
@RunWith(ManifestAppTestRunner.class)
@Config(application = Application.class)
public class ConverterDeviceTest {

    @Test
    public void deviceConfigurationIsReadAndWrittenThroughConverter() throws Exception {
        StandInConverter converter = new StandInConverter("00:11:22:33:44:77", "ZIPBN 0044", 70, StandInConverter.CURRENT_FIRMWARE, StandInConverter.CURRENT_BLE);
        StandInConverterRadio radio = new StandInConverterRadio(ApplicationProvider.getApplicationContext(), converter);
        PanasonicFieldDevice device = new PanasonicFieldDevice(new byte[]{0x12, 0x34, 0x56, 0x78}, 5, 0x0102);
        device.setConfigBytes(8, new byte[]{0x11, 0x22, 0x33});
        BLEPeripheral peripheral = radio.connect();
        converter.placeTag(StandInConverterRadio.fieldDevice('B', device));
        radio.call(() -> {
            peripheral.enableNFC();
            return null;
        });
        BleNfcDevice session = new BleNfcDevice(new TlvResponseParser());
        // The second argument has the same digits as the device's UID bytes.
        session.sendCommand(new BleConverterPeripheral(peripheral, "12345678", TagType.PANASONIC));

        HexTriplet version = radio.call(session::readConfiguration);
        EepromData eeprom = radio.call(session::readEeprom);

        // The expected triplet is built from the 5 and the 0x0102 passed to the device's
        // constructor.
        assertEquals(new HexTriplet(0, 5, 0x0102), version);
        assertArrayEquals(device.getConfigBlock(), eeprom.getBytes());

        // The clone leaves the read data untouched, so the two EepromData arguments differ only at
        // index 9.
        byte[] changed = eeprom.getBytes().clone();
        changed[9] = 0x55;
        radio.call(() -> {
            session.writeEepromValues(eeprom, new EepromData(changed, PanasonicFieldDevice.CONFIG_ADDRESS));
            return null;
        });

        assertEquals(0x55, device.getConfigBlock()[9]);
        // The device must report a valid CRC over its configuration after the write.
        assertTrue(device.isCrcValid());
    }
}
