/*
 * Checks the static MP frame helpers, the protocol version lookup and the firmware answer parser,
 * without any device. Requests are built through MpFrameBuilder and buildCommand and then compared
 * byte for byte. Answer, status and protocol error frames are decoded back through the same
 * builder.
 */
package ch.evvarix.nfcapp.devcom.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.evvarix.nfcapp.model.raw.version.FirmwareVersion;
import ch.evvarix.nfcapp.model.raw.version.FirmwareVersionParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Rules of the MP tunnel frames, the protocol version codes and the firmware answer.
 */
@RunWith(ManifestAppTestRunner.class)
@Config(application = android.app.Application.class)
public class MpFramingTest {

    @Test
    public void requestFramesCarryLengthTypeHeaderAndOpcode() {
        // The first two bytes equal each frame's total length: 6 here, 0x0A = 10 for the login
        // frame, and 4 for the delayed answer request.
        assertArrayEquals(new byte[]{0, 6, 1, 1, 0x11, 0x32}, MpMessageType.MpFrameBuilder.encode(MpOperations.GET_SERIES_NO, new byte[0]));
        assertArrayEquals(new byte[]{0, 0x0A, 1, 1, 0x51, 0x4E, 0, 0, 0x19, 0x19}, MpMessageType.buildCommand(MpOperations.LOGIN, (byte) 0, (byte) 0, (byte) 0x19, (byte) 0x19));
        assertArrayEquals(new byte[]{0, 4, 2, 1}, MpMessageType.MpFrameBuilder.delayedAnswerRequest());
    }

    @Test
    public void answerFramesAreDecodedByType() {
        // The array is 12 bytes, while its length field says 8, and the expected payload 7, 8, 9
        // lies within those first 8.
        byte[] answer = {0, 8, 3, 0, 0, 7, 8, 9, 0, 0, 0, 0};
        assertEquals(MpMessageType.MP_ANSWER, MpMessageType.MpFrameBuilder.getMessageType(answer));
        assertArrayEquals(new byte[]{7, 8, 9}, MpMessageType.MpFrameBuilder.getAnswerPayload(answer));
        // The third byte is the one that changes between the answer, status and protocol error
        // frames.
        assertEquals(0x11, MpMessageType.MpFrameBuilder.getStatus(new byte[]{0, 5, 5, 0, 0x11}));
        assertEquals(6, MpMessageType.MpFrameBuilder.getProtocolErrorCode(new byte[]{0, 5, 6, 0, 6}));
        // An all-zero 16-byte buffer counts as pending, while a typed answer frame does not.
        assertTrue(MpMessageType.MpFrameBuilder.isPending(new byte[16]));
        assertFalse(MpMessageType.MpFrameBuilder.isPending(answer));
    }

    @Test
    public void unknownProtocolVersionCodesMeanUnpowered() {
        assertEquals(NfcProtocolVersion.UNPOWERED, NfcProtocolVersion.Companion.fromCode((byte) 0));
        // An unlisted byte falls back to UNPOWERED instead of failing, both through fromCode and
        // through fromByte.
        assertEquals(NfcProtocolVersion.UNPOWERED, NfcProtocolVersion.Companion.fromByte((byte) 0x42));
        assertEquals(NfcProtocolVersion.VERSION_2, NfcProtocolVersion.Companion.fromCode((byte) 2));
    }

    @Test
    public void firmwareAnswerIsParsedWithBigEndianRevision() {
        FirmwareVersion version = FirmwareVersionParser.INSTANCE.parse(Arrays.asList(1, 2, 3, 1, 2));
        // 258 is 1 × 256 + 2, that is two tokens read high byte first, and toTokenList gives the
        // five input tokens back unchanged.
        assertEquals(258, version.getRevision());
        assertEquals(Arrays.asList(1, 2, 3, 1, 2), version.toTokenList());
    }
}
