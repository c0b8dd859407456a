/*
 * Runs an NfcCachedDevice session against an NtagFieldDevice reached through Robolectric shadows
 * of NfcA and IsoDep. setUp builds a tag intent from the device, resolves it into a TagConnection,
 * connects it and hands it to a new session through sendCommand. Each test then drives the session
 * and checks the device's memory, CRC and tunnel state. The device and the session are recreated
 * before every test, so changes such as a locked tunnel or a corrupted CRC never carry over.
 */
package ch.evvarix.nfcapp.devcom.impl.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.evvarix.nfcapp.devcom.impl.EepromCrcException;
import ch.evvarix.nfcapp.devcom.impl.IntentTagResolver;
import ch.evvarix.nfcapp.devcom.impl.MpCommandExecutor;
import ch.evvarix.nfcapp.devcom.impl.MpOperations;
import ch.evvarix.nfcapp.devcom.impl.MpRequest;
import ch.evvarix.nfcapp.devcom.impl.MpTunnelException;
import ch.evvarix.nfcapp.devcom.impl.MpTunnelErrorException;
import ch.evvarix.nfcapp.devcom.impl.NfcProtocolVersion;
import ch.evvarix.nfcapp.devcom.impl.NfcTagConnection;
import ch.evvarix.nfcapp.devcom.impl.TagConnection;
import ch.evvarix.nfcapp.model.config.HexTriplet;
import ch.evvarix.nfcapp.model.eeprom.EepromData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import standin.device.NtagFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;
import standin.nfc.StandInTags;

/**
 * The NXP session of the app against the stand-in NTAG device presented as an NFC tag: the tag
 * intent resolves to an NfcA connection, the device header and data block are read and written
 * with their CRCs, the MP tunnel runs through the SRAM handshake, and the error states.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(application = android.app.Application.class, shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class NfcCachedDeviceTest {

    private NtagFieldDevice device;
    private NfcCachedDevice session;

    @Before
    public void setUp() throws Exception {
        // The tag id is this seven-byte UID in hex, "04112233445566".
        device = new NtagFieldDevice(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
        TagConnection tag = new IntentTagResolver().resolveTunnel(StandInTags.intentOf(device));
        assertTrue(tag instanceof NfcTagConnection);
        assertEquals("04112233445566", tag.getTagId());
        tag.connect();
        session = new NfcCachedDevice(new MpCommandExecutor());
        // Every test relies on the session being bound to the connected tag here, before any read
        // or transceive.
        session.sendCommand(tag);
    }

    @Test
    public void readsVersionAndDataBlockOfTheShippedProfile() throws Exception {
        assertEquals(NfcProtocolVersion.VERSION_1, session.readProtocolVersion());
        HexTriplet version = session.readConfiguration();
        assertEquals(4, version.getSecond());
        assertEquals(0x610000, version.getThird());

        byte[] block = session.readEeprom().getBlocks().get(0).getData();
        // The returned data is four bytes shorter than the device's block.
        assertEquals(NtagFieldDevice.BLOCK_SIZE - 4, block.length);
        // Bytes 4 to 10 of the block are the same seven bytes that the serial request reads in
        // readsSerialOverTheSramTunnel.
        assertArrayEquals(device.getValue(4, 7), Arrays.copyOfRange(block, 4, 11));
        // Bytes 19 and 20 combine high byte first: 0x01A4 = 420.
        assertEquals(420, ((block[19] & 0xFF) << 8) | (block[20] & 0xFF));
    }

    @Test
    public void writesChangedBytesWithValidCrc() throws Exception {
        EepromData old = session.readEeprom();
        byte[] changed = old.getBlocks().get(0).getData().clone();
        changed[19] = 0x02;
        changed[20] = 0x58;
        // The session is given both the data it read and the changed copy.
        session.writeEepromValues(old, new EepromData(changed));

        // 0x02, 0x58 is 600 read high byte first, and the device holds exactly these bytes at 19
        // and 20.
        assertArrayEquals(new byte[]{0x02, 0x58}, device.getValue(19, 2));
        // The device's CRC checks out after the write, so the session wrote a matching CRC along
        // with the data.
        assertTrue(device.isCrcValid());
        // Reading back passes the CRC check and returns the changed array byte for byte.
        assertArrayEquals(changed, session.readEeprom().getBlocks().get(0).getData());
    }

    @Test
    public void readsSerialOverTheSramTunnel() throws Exception {
        byte[] serial = session.transceive(Collections.singletonList(
                new MpRequest(MpOperations.GET_SERIES_NO, new byte[0]))).get(0).getParams();
        // The serial read over the tunnel matches the device's seven bytes at address 4.
        assertArrayEquals(device.getValue(4, 7), serial);
    }

    @Test
    public void lockedTunnelGivesTunnelErrorSix() throws Exception {
        device.getMp().setTunnelLocked(true);
        try {
            session.transceive(Collections.singletonList(new MpRequest(MpOperations.GET_SERIES_NO, new byte[0])));
            fail();
        } catch (MpTunnelException e) {
            // The error code is two causes deep: the MpTunnelException wraps an exception that
            // wraps the MpTunnelErrorException. Its 6 matches the protocol error frame decoded in
            // MpFramingTest.
            assertEquals(6, ((MpTunnelErrorException) e.getCause().getCause()).getErrorCode());
        }
    }

    @Test
    public void unpoweredDeviceReportsUnpowered() {
        device.setPowered(false);
        // Without power, the version read reports UNPOWERED instead of throwing.
        assertEquals(NfcProtocolVersion.UNPOWERED, session.readProtocolVersion());
    }

    @Test(expected = EepromCrcException.class)
    public void corruptedBlockCrcIsRejected() throws Exception {
        device.corruptCrc();
        // A bad block CRC makes readEeprom throw EepromCrcException instead of returning data.
        session.readEeprom();
    }
}
