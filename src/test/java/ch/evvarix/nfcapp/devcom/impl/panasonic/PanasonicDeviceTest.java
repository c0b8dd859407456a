/*
 * Runs the device session over an in-memory field device. setUp wraps the device in an anonymous
 * TagConnection whose transceive forwards each frame straight to the device, then hands that
 * connection to the session. Each test calls session methods and checks both the replies and the
 * bytes the device holds. The cases are the version and an EEPROM round trip with CRC, chunked MP
 * tunnel reads and writes, and the locked, unpowered and corrupted-CRC states.
 */
package ch.evvarix.nfcapp.devcom.impl.panasonic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.evvarix.nfcapp.devcom.impl.EepromCrcException;
import ch.evvarix.nfcapp.devcom.impl.MpCommandExecutor;
import ch.evvarix.nfcapp.devcom.impl.MpOperations;
import ch.evvarix.nfcapp.devcom.impl.MpRequest;
import ch.evvarix.nfcapp.devcom.impl.MpTunnelException;
import ch.evvarix.nfcapp.devcom.impl.MpTunnelErrorException;
import ch.evvarix.nfcapp.devcom.impl.NfcProtocolVersion;
import ch.evvarix.nfcapp.devcom.impl.TagConnection;
import ch.evvarix.nfcapp.devcom.impl.TagConnections;
import ch.evvarix.nfcapp.devcom.impl.TunnelParams;
import ch.evvarix.nfcapp.model.config.HexTriplet;
import ch.evvarix.nfcapp.model.eeprom.EepromData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import standin.device.PanasonicFieldDevice;

/**
 * The Panasonic session of the app against the stand-in device: version, EEPROM read and write
 * with CRC, the MP tunnel with chunked GET_DATA, and the error states.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(application = android.app.Application.class)
public class PanasonicDeviceTest {

    private PanasonicFieldDevice device;
    private PanasonicDevice session;

    @Before
    public void setUp() throws Exception {
        // The version test expects 6 and 0x0102 back as the second and third parts of the version,
        // so these arguments set what the device reports.
        device = new PanasonicFieldDevice(new byte[]{0x12, 0x34, 0x56, 0x78}, 6, 0x0102);
        session = new PanasonicDevice(new MpCommandExecutor());
        // Runs before each test, so every test uses a fresh device and a session that already has
        // the tag.
        session.sendCommand(tagOf(device));
    }

    /**
     * Only transceive does real work. Timeout, connect and close do nothing, isConnected is always
     * true and the tag id is fixed. isNullTag and isSameTag defer to the TagConnections helpers.
     */
    private static TagConnection tagOf(PanasonicFieldDevice device) {
        return new TagConnection() {
            @Override
            public void setTimeout(int timeout) {
            }

            @Override
            public void connect() {
            }

            @Override
            public String getTagId() {
                return "12345678";
            }

            @Override
            public boolean isNullTag() {
                return TagConnections.isNullId(this);
            }

            @Override
            public void close() {
            }

            @Override
            public byte[] transceive(byte[] data) {
                return device.transceive(data);
            }

            @Override
            public boolean isConnected() {
                return true;
            }

            @Override
            public boolean isSameTag(TagConnection tag) {
                return TagConnections.isSameTag(this, tag);
            }
        };
    }

    @Test
    public void readsVersionAndWritesEepromWithValidCrc() throws Exception {
        HexTriplet version = session.readConfiguration();
        assertEquals(6, version.getSecond());
        assertEquals(0x0102, version.getThird());

        byte[] block = session.readEeprom().getData();
        block[20] = 0x7F;
        // The test changes one byte and leaves the CRC alone, so the valid-CRC check below shows
        // that the write path computes the CRC itself.
        session.writeEepromValues(null, new EepromData(block, PanasonicFieldDevice.CONFIG_ADDRESS));

        assertTrue(device.isCrcValid());
        assertEquals(0x7F, device.getConfigBlock()[20]);
        // A fresh read must see the new byte; readEeprom also checks the CRC, as the corrupted-CRC
        // test shows.
        assertEquals(0x7F, session.readEeprom().getData()[20]);
    }

    @Test
    public void readsSerialAndChunkedDataOverMpTunnel() throws Exception {
        assertEquals(NfcProtocolVersion.VERSION_1, session.readProtocolVersion());
        byte[] value = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
        // The 13 bytes are stored under id 0x0203, which the GET_DATA and SET_DATA parameters {2,
        // 3} address as two bytes, high byte first.
        device.setMpData(0x0203, value);

        // The value comes back in pieces of 4, 7 and 2 bytes. GET_DATA returns bytes 1..4,
        // GET_NEXT_BLOCK 1 returns 5..11, and GET_NEXT_BLOCK 2 returns the last 12..13, which
        // together make all 13.
        List<MpRequest> requests = Arrays.asList(
                new MpRequest(MpOperations.GET_SERIES_NO, new byte[0]),
                new MpRequest(MpOperations.GET_DATA, new byte[]{2, 3}),
                new MpRequest(MpOperations.GET_NEXT_BLOCK, new byte[]{1}),
                new MpRequest(MpOperations.GET_NEXT_BLOCK, new byte[]{2}));
        // One reply comes back per request, in request order.
        List<TunnelParams> replies = session.transceive(requests);

        assertArrayEquals(new byte[]{0x46, 0x6E, 0x27, 0x1A, 0x01, 0x00, 0x01}, replies.get(0).getParams());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, replies.get(1).getParams());
        assertArrayEquals(new byte[]{5, 6, 7, 8, 9, 10, 11}, replies.get(2).getParams());
        assertArrayEquals(new byte[]{12, 13}, replies.get(3).getParams());
    }

    @Test
    public void writesChunkedDataOverMpTunnel() throws Exception {
        device.setMpData(0x0203, new byte[12]);
        // Each SET_NEXT_BLOCK parameter starts with its block number followed by data. The pieces
        // hold 4, 5 and 3 bytes, so the 12-byte value is filled completely.
        session.transceive(Arrays.asList(
                new MpRequest(MpOperations.SET_DATA, new byte[]{2, 3, 1, 2, 3, 4}),
                new MpRequest(MpOperations.SET_NEXT_BLOCK, new byte[]{1, 5, 6, 7, 8, 9}),
                new MpRequest(MpOperations.SET_NEXT_BLOCK, new byte[]{2, 10, 11, 12})));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, device.getMpData(0x0203));
    }

    @Test
    public void lockedTunnelGivesTunnelErrorSix() throws Exception {
        device.setTunnelLocked(true);
        try {
            session.transceive(Arrays.asList(new MpRequest(MpOperations.GET_SERIES_NO, new byte[0])));
            fail();
        } catch (MpTunnelException e) {
            // The tunnel error code sits two causes deep.
            MpTunnelErrorException cause = (MpTunnelErrorException) e.getCause().getCause();
            assertEquals(6, cause.getErrorCode());
            // No responses are recorded, since the first request already failed.
            assertTrue(e.getMpResponses().isEmpty());
        }
    }

    @Test
    public void unpoweredDeviceReportsUnpowered() {
        device.setPowered(false);
        // An unpowered device is reported through the returned version value, not by an exception.
        assertEquals(NfcProtocolVersion.UNPOWERED, session.readProtocolVersion());
    }

    @Test(expected = EepromCrcException.class)
    public void corruptedCrcIsRejected() throws Exception {
        device.corruptCrc();
        session.readEeprom();
    }
}
