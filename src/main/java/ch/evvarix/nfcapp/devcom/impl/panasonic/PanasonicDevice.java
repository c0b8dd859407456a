/*
 * Drives a tag session through PanasonicCommand frames over a stored TagConnection.
 * sendCommand(TagConnection) must be called first: it stores the tag, sets a 500 ms timeout and
 * selects the file, and the private sendCommand refuses to run without a tag. An MP operation is
 * written into the tunnel, the code waits 150 ms, and the answer is read back with
 * FETCH_MP_ANSWER. Delayed answers, host errors and pending answers each trigger an extra tunnel
 * read or write before a retry. EEPROM access goes through plain memory read and write commands,
 * with a CRC checked or written using the same parameters in both directions.
 */
package ch.evvarix.nfcapp.devcom.impl.panasonic;

import ch.evvarix.nfcapp.devcom.impl.DeviceSession;
import ch.evvarix.nfcapp.devcom.impl.MpCommand;
import ch.evvarix.nfcapp.devcom.impl.MpCommandExecutor;
import ch.evvarix.nfcapp.devcom.impl.MpOperation;
import ch.evvarix.nfcapp.devcom.impl.MpProtocolException;
import ch.evvarix.nfcapp.devcom.impl.MpRequest;
import ch.evvarix.nfcapp.devcom.impl.MpTunnelException;
import ch.evvarix.nfcapp.devcom.impl.MpTunnelErrorException;
import ch.evvarix.nfcapp.devcom.impl.NfcProtocolVersion;
import ch.evvarix.nfcapp.devcom.impl.TagConnection;
import ch.evvarix.nfcapp.devcom.impl.TagType;
import ch.evvarix.nfcapp.devcom.impl.TunnelHelper;
import ch.evvarix.nfcapp.devcom.impl.TunnelParams;
import ch.evvarix.nfcapp.devcom.impl.Crc32Util;
import ch.evvarix.nfcapp.model.config.HexTriplet;
import ch.evvarix.nfcapp.model.eeprom.EepromData;
import ch.ergon.android.util.AppLog;
import ch.ergon.android.util.ByteUtils;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Uninterruptibles;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of the {@link DeviceSession} class using the Panasonic chip.
 * <p>
 * Note that this implementation is stateful: The assigned tag connection is saved and used in future calls.
 */
public class PanasonicDevice implements DeviceSession {

    private static final AppLog.TaggedLogger LOG = new AppLog.TaggedLogger(PanasonicDevice.class);

    /**
     * Runs request lists in transceive and is handed this session to send each operation.
     */
    private final MpCommandExecutor transceiver;

    /**
     * Set only by sendCommand(TagConnection). Every tag exchange in this class uses it.
     */
    private TagConnection tag;

    public PanasonicDevice(MpCommandExecutor transceiver) {
        this.transceiver = transceiver;
    }

    //region :: Internal methods

    /**
     * Retrieves the answer to the last queued MP command.
     */
    private byte[] fetchPendingAnswer() throws PanasonicException {
        // TUNNEL_WRITE
        sendCommand(PanasonicCommand.createGetLastMpAnswer());
        // wait for the device to generate the answer
        Uninterruptibles.sleepUninterruptibly(150L, TimeUnit.MILLISECONDS);
        // TUNNEL_READ
        return sendCommand(PanasonicCommand.FETCH_MP_ANSWER);
    }

    /**
     * The first tunnel read may return a delayed, error or protocol-error frame instead of the
     * answer. The type is checked each time before the payload is extracted.
     */
    private byte[] readAnswer() throws MpProtocolException, PanasonicException, MpTunnelErrorException {
        byte[] answer = sendCommand(PanasonicCommand.FETCH_MP_ANSWER);
        MpCommand mpCommand = MpCommand.typeOf(answer);
        LOG.debug("Got answer. Type = %s", mpCommand);
        // This loops for as long as fetchPendingAnswer keeps returning MP_ANSWER_DELAYED; there is
        // no retry count.
        while (mpCommand != MpCommand.MP_ANSWER) {
            // if timing wasn't sufficient, a NACK is returned (MP_ANSWER_DELAYED)
            // in this case, the last MP answer has to be fetched before continuing
            switch (mpCommand) {
                case MP_ANSWER_DELAYED:
                    answer = fetchPendingAnswer();
                    mpCommand = MpCommand.typeOf(answer);
                    LOG.debug("Got answer. Type = %s", mpCommand);
                    break;
                case MP_ANSWER_ERROR:
                    throw MpProtocolException.fromErrorCode(MpCommand.getStatus(answer));
                case PROTOCOL_ERROR:
                    // For a protocol error, the payload-length field of the frame is what is
                    // passed as the error code.
                    throw MpTunnelErrorException.fromErrorCode(MpCommand.getPayloadLength(answer));
                default:
                    throw MpTunnelErrorException.unsupportedAnswer(mpCommand);
            }
        }
        // Reached only when the frame type is MP_ANSWER.
        return MpCommand.extractAnswer(answer);
    }

    /**
     * Send a command and handle errors locally.
     *
     * @param prepared pre-compiled MP command.
     * @return data of the response.
     */
    private byte[] sendWithRecovery(PanasonicCommand prepared) throws MpProtocolException, PanasonicException, MpTunnelErrorException {
        // Only HOST_ERROR is recovered, and only once. If the resent command fails, its exception
        // propagates, and any other status is rethrown at once.
        try {
            sendCommand(prepared);
        } catch (PanasonicException e) {
            // on a host error, clear the tunnel state with an extra TUNNEL_READ
            if (e.getStatus() == StatusWord.HOST_ERROR) {
                LOG.debug("Received %s. Inconsistent tunnel state? Invoking extra TUNNEL_READ to clear tunnel state.", StatusWord.HOST_ERROR);
                // The data of this extra read is discarded; it is sent only for its effect on the
                // tunnel.
                sendCommand(PanasonicCommand.FETCH_MP_ANSWER);
                // re-send the command
                LOG.debug("Tunnel cleared, retry %s", prepared);
                sendCommand(prepared);
            } else {
                throw e;
            }
        }
        // wait for the device to generate the answer
        Uninterruptibles.sleepUninterruptibly(150L, TimeUnit.MILLISECONDS);
        // Tunnel exceptions from readAnswer, including PendingAnswerException, propagate to the
        // caller.
        return readAnswer();
    }

    //endregion

    //region :: interface methods

    @Override
    public boolean isConnected() {
        // Both isConnected and disconnect pass this session to TunnelHelper rather than touching
        // the tag directly.
        return TunnelHelper.isEnabled(this);
    }

    @Override
    public void disconnect() {
        TunnelHelper.reset(this);
    }

    @Override
    public List<TunnelParams> transceive(List<MpRequest> requests) throws MpTunnelException {
        // The executor calls back into this session for each request, so the tag must already be
        // set.
        return transceiver.executeRequests(requests, this);
    }

    @Override
    public void sendCommand(TagConnection tag) throws PanasonicException {
        // The tag must be stored before the select below, because the private sendCommand checks
        // that it is set.
        this.tag = tag;
        tag.setTimeout(500);

        // perform selection of the EF file
        sendCommand(PanasonicCommand.getSelectEfFile());
    }

    @Override
    public EepromData readEeprom() throws PanasonicException {
        // 0x77 is written as the length byte, so 119 bytes are requested from address 0x0034.
        // Crc32Util.checkCrc is called with the same arguments that writeEepromValues passes to
        // writeCrc.
        byte[] block = sendCommand(PanasonicCommand.createReadMemory(0x77));
        Crc32Util.checkCrc(block, 0, 4, 0x76);
        return new EepromData(block, 52);
    }

    @Override
    public TagType getTunnelState() {
        return TagType.PANASONIC;
    }

    @Override
    public byte[] sendMpOperation(MpOperation mpCommand, byte... data) throws MpProtocolException, PanasonicException, MpTunnelErrorException {
        PanasonicCommand panasonicCommand = PanasonicCommand.createMpCommand(mpCommand, data);
        try {
            return sendWithRecovery(panasonicCommand);
        } catch (MpTunnelErrorException.PendingAnswerException e) {
            LOG.debug("Acme NFC protocol error: answer still pending, must clear before sending new command.");
            // clear the pending answer
            fetchPendingAnswer();
            // and re-try command.
            LOG.debug("Pending answer cleared, retry %s", panasonicCommand);
            return sendWithRecovery(panasonicCommand);
        }
    }

    @Override
    public void writeEepromValues(EepromData eeprom, EepromData newData) throws PanasonicException {
        byte[] newEepromData = newData.getData();
        // The CRC is written into the array before the frame is built, so the bytes sent already
        // contain it. Only newData is used.
        Crc32Util.writeCrc(newEepromData, 0, 4, 0x76);
        PanasonicCommand command = PanasonicCommand.createWriteMemory(newEepromData);
        sendCommand(command);
    }

    @Override
    public NfcProtocolVersion readProtocolVersion() {
        PanasonicCommand command = PanasonicCommand.createInvalidMpCommand();
        // Up to ten attempts. An MpTunnelErrorException with error code 0x04 means VERSION_1.
        // Other tunnel errors, and IOExceptions including PanasonicException, count as a failed
        // attempt. The MpProtocolException declared by sendWithRecovery is not caught here.
        for (int i = 0; i < 10; i++) {
            try {
                sendWithRecovery(command);
            } catch (MpTunnelErrorException ex) {
                if (ex.getErrorCode() == 0x04) {
                    return NfcProtocolVersion.VERSION_1;
                }
            } catch (IOException e) {
                // ignored, retried up to 10 times
            }
        }
        // Reached only after ten attempts without an error code of 0x04.
        return NfcProtocolVersion.UNPOWERED; // assume that we failed because no power
    }

    @Override
    public HexTriplet readConfiguration() throws PanasonicException {
        byte[] response = sendCommand(PanasonicCommand.getReadVersion());
        ByteBuffer buffer = ByteBuffer.wrap(response);
        // Bytes 0 and 1 are taken as unsigned bytes, and bytes 2 and 3 as a big-endian unsigned
        // short. For example, 01 02 00 10 gives (1, 2, 16).
        return new HexTriplet(ByteUtils.toUnsignedValue(buffer.get(0)), ByteUtils.toUnsignedValue(buffer.get(1)), ByteUtils.shortToUnsignedInt(buffer.getShort(2)));
    }

    @Override
    public TagConnection getCommandHandle() {
        return tag;
    }

    /**
     * Low level interface returning the tag-level response.
     */
    private byte[] sendCommand(PanasonicCommand command) throws PanasonicException {
        // Throws IllegalStateException if sendCommand(TagConnection) has not been called.
        Preconditions.checkState(tag != null, "No nfc tag has been set");

        LOG.debug("Invoking %s", command);

        // Only NO_RESPONSE_FROM_HOST is retried, up to 3 exchanges in total. A parsing failure
        // inside execute is thrown on the first attempt.
        for (int i = 1; i <= 3; i++) {
            PanasonicCommand.Response response = command.execute(tag);
            switch (response.status) {
                case NO_RESPONSE_FROM_HOST:
                    LOG.debug("Failed with %s. Repeating %d/%d.", response.status, i, 3);
                    continue;
                case OK:
                    LOG.debug("Success.");
                    // This is null for write and select commands and for empty read replies.
                    return response.data;
                default:
                    LOG.debug("Failed with: %s.", response.status);
                    throw new PanasonicException(response.status);
            }
        }

        //too many retries
        LOG.debug("Too many retrials, aborting.");
        // Reached only when all three attempts reported NO_RESPONSE_FROM_HOST.
        throw new PanasonicException(StatusWord.NO_RESPONSE_FROM_HOST);
    }
    //endregion

}
