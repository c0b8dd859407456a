/*
 * Talks to an AMS-type NFC tag block by block and implements DeviceSession on top of it: one read
 * command returns 16 bytes (four 4-byte blocks), and one write command stores a single block.
 * readConfiguration scans the NDEF area from block 3 for the 0xFE terminator and finds the device
 * header behind it. It caches dataStartOffset and dataSpaceSize, which readEeprom and
 * writeEepromValues use; both call readConfiguration first while dataStartOffset is still 0. MP
 * operations pass through a transparent window at blocks 252 to 255: the request is written into
 * those four blocks, block 252 is polled until its status byte signals a reply, and the window is
 * reset by writing zeros to block 0xff. sendCommand must bind a TagConnection before any tag
 * access and also drops the cached layout, while the static retryCount is shared by all instances.
 */
package ch.evvarix.nfcapp.devcom.impl.ams;

import android.nfc.TagLostException;

import ch.evvarix.nfcapp.devcom.impl.Crc32Util;
import ch.evvarix.nfcapp.devcom.impl.DeviceSession;
import ch.evvarix.nfcapp.devcom.impl.MpCommandExecutor;
import ch.evvarix.nfcapp.devcom.impl.MpMessageType;
import ch.evvarix.nfcapp.devcom.impl.MpOperation;
import ch.evvarix.nfcapp.devcom.impl.MpProtocolException;
import ch.evvarix.nfcapp.devcom.impl.MpRequest;
import ch.evvarix.nfcapp.devcom.impl.MpTunnelException;
import ch.evvarix.nfcapp.devcom.impl.MpTunnelErrorException;
import ch.evvarix.nfcapp.devcom.impl.NfcProtocolVersion;
import ch.evvarix.nfcapp.devcom.impl.TagConnection;
import ch.evvarix.nfcapp.devcom.impl.TagIoException;
import ch.evvarix.nfcapp.devcom.impl.TagNotConnectedException;
import ch.evvarix.nfcapp.devcom.impl.TagType;
import ch.evvarix.nfcapp.devcom.impl.TunnelHelper;
import ch.evvarix.nfcapp.devcom.impl.TunnelParams;
import ch.evvarix.nfcapp.model.config.HexTriplet;
import ch.evvarix.nfcapp.model.eeprom.EepromData;
import ch.ergon.android.util.AppLog;
import ch.ergon.android.util.ByteUtils;
import ch.ergon.android.util.Stopwatch;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.io.BaseEncoding;
import com.google.common.primitives.Bytes;
import com.google.common.util.concurrent.Uninterruptibles;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class NfcDeviceConnection implements DeviceSession {

    private static final BaseEncoding hexEncoding = BaseEncoding.base16();

    /**
     * Shared by every instance; invokeWithRetry raises it only when a command succeeded after at
     * least one failed attempt.
     */
    private static int retryCount = 0;  // total counter of retries

    // status flags in the last byte of a transparent response
    private static final int TRANSPARENT_RESPONSE_DATA_READY = 0b00000001;
    /**
     * hasStatusFlag tests these against byte 15 of a response, and only when the response is
     * exactly 16 bytes long.
     */
    private static final int TRANSPARENT_RESPONSE_STATE_CLEAR = 0b00000100;

    // number of bytes in one tag block
    private static final int BLOCK_SIZE = 4;

    // number of bytes returned by a single read command (4 blocks)
    private static final int READ_SIZE = 16;

    /**
     * WITH_RETRY sends the read through invokeWithRetry; WITHOUT_RETRY sends it once and is used
     * when reading back a block after a write.
     */
    public enum ReadMode {
        WITH_RETRY,
        WITHOUT_RETRY
    }

    /**
     * Controls writeBlock: WITH_DATA_COMPARISON swallows a TagIoException and then reads back and
     * compares; WITHOUT_DATA_COMPARISON reads back on an empty answer without comparing;
     * WITHOUT_READBACK treats an empty answer as a failure.
     */
    public enum WriteMode {
        WITH_DATA_COMPARISON,
        WITHOUT_DATA_COMPARISON,
        WITHOUT_READBACK
    }

    private static final AppLog.TaggedLogger logger = new AppLog.TaggedLogger(NfcDeviceConnection.class);

    /**
     * Slept once before the first EEPROM block is written, not between blocks.
     */
    private static final long WRITE_DATA_PAUSE = 200L;

    /**
     * Holds the raw bytes read from block 3 onward, together with the block number and the byte
     * offset where the device header starts, right after the NDEF terminator.
     */
    private static final class NdefHeader {
        private final ByteBuffer ndefHeaderBytes;
        private final int nfcProtocolHeaderBlockNumber;
        private final int nfcProtocolHeaderByteOffset;

        public NdefHeader(ByteBuffer ndefHeaderBytes, int nfcProtocolHeaderBlockNumber, int nfcProtocolHeaderByteOffset) {
            this.ndefHeaderBytes = ndefHeaderBytes;
            this.nfcProtocolHeaderBlockNumber = nfcProtocolHeaderBlockNumber;
            this.nfcProtocolHeaderByteOffset = nfcProtocolHeaderByteOffset;
        }

        @SuppressWarnings("ControlFlowStatementWithoutBraces")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof NdefHeader)) return false;

            NdefHeader that = (NdefHeader) o;

            // ByteBuffer.equals compares the remaining bytes, so two headers match when they hold
            // the same content and the same position.
            return ndefHeaderBytes.equals(that.ndefHeaderBytes)
                    && nfcProtocolHeaderBlockNumber == that.nfcProtocolHeaderBlockNumber
                    && nfcProtocolHeaderByteOffset == that.nfcProtocolHeaderByteOffset;

        }

        @Override
        public int hashCode() {
            int result = ndefHeaderBytes.hashCode();
            result = 31 * result + nfcProtocolHeaderBlockNumber;
            result = 31 * result + nfcProtocolHeaderByteOffset;
            return result;
        }

        @Override
        public String toString() {
            return "NdefHeader(ndefHeaderBytes=" + ndefHeaderBytes
                    + ", nfcProtocolHeaderBlockNumber=" + nfcProtocolHeaderBlockNumber
                    + ", nfcProtocolHeaderByteOffset=" + nfcProtocolHeaderByteOffset + ")";
        }

    }

    /**
     * Two-byte transparent request sent by queryProtocolVersion; sendTransparentRequest zero-pads
     * it to 16 bytes.
     */
    private static final byte[] versionQueryParams = new byte[]{
            0, 0
    };

    /**
     * Total number of attempts in invokeWithRetry, counting the first, not the number of extra
     * retries.
     */
    private static final int RETRY_LIMIT = 5;

    /**
     * Pause in milliseconds between attempts in sendMpOperation.
     */
    private static final int TAG_ACCESS_RETRY_DELAY = 1000;

    /**
     * First block of the transparent request/response area.
     */
    private static final int TRANSPARENT_START_BLOCK = 252;

    /**
     * Written to block 0xff by clearTransparentMode.
     */
    private static final byte[] zeroBlock = new byte[BLOCK_SIZE];

    private final TagType protocolType = TagType.AMS;

    /**
     * Set by sendCommand; every tag-accessing method checks that it is non-null before sending.
     */
    private TagConnection nfcTag;

    /**
     * Byte address on the tag where the device data begins (a multiple of 4); 0 means
     * readConfiguration has not run since the last sendCommand.
     */
    private int dataStartOffset;
    /**
     * Length of the device data in bytes, including the trailing 4-byte CRC32; set by
     * parseDeviceInfo.
     */
    private int dataSpaceSize;

    /**
     * transceive hands each request batch to this executor, passing the session itself so that MP
     * operations come back through sendMpOperation.
     */
    private final MpCommandExecutor mpBatchInvoker;

    public NfcDeviceConnection(MpCommandExecutor mpBatchInvoker) {
        this.mpBatchInvoker = mpBatchInvoker;
    }

    private byte[] readBlock(int blockNumber, ReadMode readMode) throws IOException {
        // Block 252 is still allowed because a read there returns exactly the four transparent
        // blocks 252 to 255.
        Preconditions.checkArgument(blockNumber <= TRANSPARENT_START_BLOCK, "Not allowed to read after transparent start block (0x%x < 0x%x)",
                blockNumber, TRANSPARENT_START_BLOCK);
        logger.debug(String.format("Reading AMS block 0x%02X", blockNumber));

        byte[] answer;
        AmsCommand amsCommand = AmsCommand.FACTORY.readCommand((byte) blockNumber);
        if (readMode == ReadMode.WITH_RETRY)
            answer = invokeWithRetry(amsCommand);
        else
            answer = invokeCommand(amsCommand);

        // A read returns four blocks, so any answer that is not 16 bytes, such as a single error
        // byte, is turned into an AmsProtocolException.
        if (answer == null || answer.length != READ_SIZE) {
            logger.debug("Error read returns only %s bytes", answer != null ? answer.length : "no");
            throw new AmsProtocolException("Read block from " + Integer.toHexString(blockNumber) + " failed!");
        }

        return answer;
    }

    /**
     * Collects 16-byte chunks starting at block 3 until one contains 0xFE, then reads one more
     * chunk so that the device header behind the terminator is in the buffer; byte i of the buffer
     * belongs to block 3 + i / 4.
     */
    private NdefHeader readNdefHeader() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        boolean ndefEnd = false;
        int ndefEndPosInBlock = 0;
        int ndefEndBlockNo = 0;

        int blockNo = 3;
        int counter = 0;

        logger.debug("Reading NDEF header and device version information starting at block 0x%02X", blockNo);
        while (!ndefEnd) {
            byte[] receivedData = invokeWithRetry(AmsCommand.FACTORY.readCommand((byte) blockNo));
            if (receivedData == null) {
                throw new AmsProtocolException("NDEF header read failed");
            }
            bos.write(receivedData);
            // search for ndef terminator [0xfe]
            int indexOf = Bytes.indexOf(receivedData, (byte) 0xfe);
            // Bytes.indexOf gives the first 0xFE in this chunk, as an index from 0 to 15 relative
            // to the chunk's first block.
            if (indexOf >= 0) {
                ndefEndBlockNo = blockNo;
                ndefEndPosInBlock = indexOf;
                ndefEnd = true;
            }
            // limit the number of reads when no ndef terminator is found
            counter++;
            // The counter is checked after the increment, so the 21st read throws before the loop
            // can end.
            if (counter > 20) {
                throw new AmsProtocolException("NDEF structure invalid!");
            }

            // each read returns 4 blocks
            blockNo += 4;
        }

        // read the following blocks, which hold the device header
        byte[] receivedData = invokeWithRetry(AmsCommand.FACTORY.readCommand((byte) blockNo));
        if (receivedData == null)
            throw new AmsProtocolException("NDEF header read failed");
        bos.write(receivedData);

        // the device header starts right after the ndef terminator
        int nfcProtocolHeaderBlockNumber = (ndefEndBlockNo + (ndefEndPosInBlock / 4));
        int nfcProtocolHeaderByteOffset = (ndefEndPosInBlock % 4);
        if (nfcProtocolHeaderByteOffset == 3) {
            // this is the case if ndef byte is last byte of data block
            ++nfcProtocolHeaderBlockNumber;
            nfcProtocolHeaderByteOffset = 0;
        } else {
            ++nfcProtocolHeaderByteOffset;
        }

        ByteBuffer ndefHeaderBytes = ByteBuffer.wrap(bos.toByteArray());
        return new NdefHeader(ndefHeaderBytes, nfcProtocolHeaderBlockNumber, nfcProtocolHeaderByteOffset);
    }

    /**
     * Skips the clearing write when the last response already carries the STATE_CLEAR flag, and
     * logs any IOException from that write instead of throwing it, so cleanup does not replace the
     * caller's result or exception.
     */
    private void clearBuffer(byte[] transparentResponse) {
        try {
            if (transparentResponse==null || !isClearAck(transparentResponse))
                clearTransparentMode();
        } catch (IOException e) {
            logger.debug("Ignoring exception on clear buffer command (%s)", describeException(e));
        }
    }

    /**
     * Only an answer of exactly one byte 0x0A counts as a direct success; otherwise a null or
     * empty answer leads to a readback when the mode allows one, and anything else throws.
     */
    private void writeBlock(int blockNumber, byte[] data, int dataOffset, WriteMode writeMode) throws IOException {
        Preconditions.checkState(getCommandHandle() != null, "No nfc tag has been set");

        // Copies the four bytes at dataOffset so the same array can feed consecutive blocks.
        byte[] writeData = Arrays.copyOfRange(data, dataOffset, dataOffset + BLOCK_SIZE);
        logger.debug("Writing block 0x%02X (%s)", blockNumber, hexEncoding.encode(writeData));
        AmsCommand amsCommand = AmsCommand.FACTORY.writeCommand((byte) blockNumber, 0, writeData);
        byte[] answer = null;
        try {
            answer = amsCommand.transceive(getCommandHandle());
        } catch (TagIoException e) {
            if (writeMode == WriteMode.WITH_DATA_COMPARISON) {
                // an exception is expected for unpowered devices. We thus leave the handling to readBackBlock
                logger.debug("Write seems to have failed (%s). Actual outcome is verified by reading back data.", describeException(e));
            } else {
                throw e;
            }
        }

        // A TagIoException in WITH_DATA_COMPARISON mode leaves answer null, so the outcome is
        // decided here by reading the block back and comparing it with the 4 bytes sent.
        if ((answer == null || answer.length == 0) && writeMode != WriteMode.WITHOUT_READBACK) {
            answer = readBackBlock(blockNumber);
            if (writeMode == WriteMode.WITH_DATA_COMPARISON
                    && !Arrays.equals(answer, writeData)) {
                throw new AmsProtocolException("Writing block 0x%02X failed after readback", blockNumber);
            }
        } else if (answer == null || answer.length != 1 || answer[0] != 0xa) {
            throw new AmsProtocolException("Writing block 0x%02X failed with answer %s (no readback performed)",
                    blockNumber, answer != null ? "0x" + hexEncoding.encode(answer) : "null");
        }
    }

    // Reset transparent mode of device
    private void clearTransparentMode() throws IOException {
        logger.debug("Clearing transparent mode on device");
        // Block 0xff gives readBackBlock an offset of 3 and a read at block 252, so a readback
        // returns bytes 12 to 15 of the transparent window without the 100 ms pause.
        writeBlock(0xff, zeroBlock, 0, WriteMode.WITHOUT_DATA_COMPARISON);
    }

    /**
     * Rejects requests longer than 16 bytes, zero-fills the rest, and writes blocks 252, 253, 254
     * and 255 in that order.
     */
    private void sendTransparentRequest(byte[] data) throws IOException {
        ByteBuffer writeBytes = ByteBuffer.allocate(READ_SIZE);
        Preconditions.checkArgument(data.length <= READ_SIZE, "Too many parameters! " + data.length);
        writeBytes.put(data);

        logger.debug("Invoking transparent request 0x%s", hexEncoding.encode(data));
        final int startBlock = TRANSPARENT_START_BLOCK;
        final int blockCount = 4;
        for (int i = 0; i < blockCount; i++) {
            writeBlock(startBlock + i, writeBytes.array(), i * BLOCK_SIZE, WriteMode.WITHOUT_DATA_COMPARISON);
        }
    }

    /**
     * Reduces an exception to its root cause's class name and message, for log lines only.
     */
    private String describeException(Exception e) {
        Throwable cause = Throwables.getRootCause(e);
        return String.format("%s / %s", cause.getClass().getSimpleName(), cause.getMessage());
    }

    /**
     * Passes Crc32Util.checkCrc the CRC position and the range 0 to crcOffset - 1 it covers; for
     * example, ndefOffset 24 with padding 2 puts the CRC at buffer index 28, covering bytes 0 to
     * 27.
     */
    private void writeNdefChecksum(ByteBuffer ndefHeaderBytes, int ndefOffset, int padding) {
        final int crcOffset = ndefOffset + 2 + padding;
        Crc32Util.checkCrc(ndefHeaderBytes.array(), crcOffset, 0, crcOffset - 1);
    }

    /**
     * Called when a new tag is bound, so the next EEPROM access reads the layout of that tag
     * again.
     */
    private void resetState() {
        dataStartOffset = 0;
        dataSpaceSize = 0;
    }

    private boolean isBelowTransparentStart(int blockNumber) {
        return blockNumber < TRANSPARENT_START_BLOCK;
    }

    private boolean isClearAck(byte[] transparentResponse) {
        return hasStatusFlag(transparentResponse, TRANSPARENT_RESPONSE_STATE_CLEAR);
    }

    private boolean isTransparentReady(byte[] transparentResponse) {
        return hasStatusFlag(transparentResponse, TRANSPARENT_RESPONSE_DATA_READY);
    }

    /**
     * Requires all bits of flag to be set in the last byte; null or wrongly sized responses count
     * as not set.
     */
    private boolean hasStatusFlag(byte[] transparentResponse, int flag) {
        return transparentResponse != null && (transparentResponse.length == READ_SIZE)
                && ((transparentResponse[READ_SIZE - 1] & flag) == flag);
    }

    private byte[] invokeCommand(AmsCommand cmd) throws IOException {

        Preconditions.checkState(getCommandHandle() != null, "No nfc tag has been set");

        logger.debug("Invoking %s", cmd);
        byte[] resultBytes = cmd.transceive(getCommandHandle());
        return resultBytes;
    }

    /**
     * Makes up to RETRY_LIMIT attempts. A single-byte answer counts as an error and triggers
     * another attempt, and an IOException caused by TagLostException ends the loop at once. If the
     * last attempt failed, its error is thrown.
     */
    private byte[] invokeWithRetry(AmsCommand amsCommand) throws IOException {

        Preconditions.checkState(getCommandHandle() != null, "No nfc tag has been set");

        int remainingRetries = RETRY_LIMIT;
        byte[] commandResult = null;
        IOException ioException = null;
        while (remainingRetries > 0) {
            remainingRetries--;
            try {
                commandResult = invokeCommand(amsCommand);
                // old IO exception shall be reset, since now we may have got valid results
                ioException = null;
                if (commandResult.length == 1) {
                    // error code
                    ioException = new AmsProtocolException("Instruction failed!");
                    continue;
                }
                break;
            } catch (IOException e) {
                ioException = e;
                // if this is caused by "Tag was lost" exception, there is no point in retrying
                if (e.getCause() instanceof TagLostException) {
                    break;
                }
            }
        }

        if (ioException != null) {
            throw ioException;
        }

        // Success on the first attempt leaves 4 remaining, which is not counted; success on the
        // second leaves 3, which is.
        if (remainingRetries < RETRY_LIMIT - 1) {
            // we had at least one retry
            retryCount++;
            logger.debug("New successful retry, total " + retryCount);
        }

        return commandResult;
    }

    /**
     * Sends the version query and polls block 252 every 50 ms until byte 0 is positive and
     * DATA_READY is set; a missing reply after 500 ms yields UNPOWERED instead of an exception.
     */
    private NfcProtocolVersion queryProtocolVersion() throws IOException {
        byte[] transparentResponse = null;
        try {
            sendTransparentRequest(versionQueryParams);

            Stopwatch stopwatch = Stopwatch.DEFAULT.start();
            do {
                Uninterruptibles.sleepUninterruptibly(50L, TimeUnit.MILLISECONDS);
                transparentResponse = readTransparentResponse();
                if ((transparentResponse.length != READ_SIZE || transparentResponse[0] == 0x0 || !isTransparentReady(transparentResponse))
                        && stopwatch.elapsed(TimeUnit.MILLISECONDS) > 500) {
                    logger.debug("Timeout on transparent response from device to NFC protocol version query. The device seems to be unpowered.");
                    return NfcProtocolVersion.UNPOWERED;
                }
            } while (transparentResponse.length != READ_SIZE || transparentResponse[0] <= 0 || !isTransparentReady(transparentResponse));
            final byte versionByte = transparentResponse[0];
            NfcProtocolVersion version = NfcProtocolVersion.Companion.fromByte(versionByte);
            logger.debug("Received Protocol Version byte %s -> %s", versionByte, version);
            return version;
        } finally {
            // Runs on success, on timeout and on exceptions, clearing the window unless the last
            // response already reports it clear.
            clearBuffer(transparentResponse);
        }
    }

    /**
     * Writes the request, then polls block 252 every 10 ms. A pending or not-ready frame may last
     * 200 ms, measured from the request or from the last delayed-answer request. MP_COMMAND and
     * delayed answers keep the loop going for at most 5000 ms in total. Every exit path clears the
     * window before returning or rethrowing.
     */
    private byte[] sendMpRequest(byte[] params) throws IOException {
        sendTransparentRequest(params);

        Stopwatch.Factory factory = Stopwatch.DEFAULT;
        final long COMMAND_XFER_MAX_DURATION = 5000;
        Stopwatch totalEllapsed = factory.start();

        final long DELAYED_ANSWER_MAX_DURATION = 200;
        Stopwatch transparentEllapsed = factory.start();

        byte[] transparentResponse = null;
        while (true) {
            byte[] answerResponseBytes;
            try {

                Uninterruptibles.sleepUninterruptibly(10L, TimeUnit.MILLISECONDS);

                transparentResponse = readTransparentResponse();

                // The pending check comes first, so an unanswered request hits the 200 ms limit
                // before the 5000 ms total limit applies.
                if (MpMessageType.MpFrameBuilder.isPending(transparentResponse) || !isTransparentReady(transparentResponse)) {
                    if (transparentEllapsed.elapsed(TimeUnit.MILLISECONDS) > DELAYED_ANSWER_MAX_DURATION) {
                        throw new AmsProtocolException("Timeout on Transparent Response");
                    }
                    // poll for result
                    continue;
                }

                MpMessageType mpMessageType = MpMessageType.MpFrameBuilder.getMessageType(transparentResponse);
                logger.debug("Got answer. Type = %s", mpMessageType);

                switch (mpMessageType) {
                    case MP_COMMAND:
                        if (totalEllapsed.elapsed(TimeUnit.MILLISECONDS) > COMMAND_XFER_MAX_DURATION) {
                            throw new AmsProtocolException("Timeout on MP Response");
                        }
                        continue;
                    case MP_ANSWER:
                        answerResponseBytes = MpMessageType.MpFrameBuilder.getAnswerPayload(transparentResponse);
                        break;

                    // The window is cleared before asking for the delayed answer, and the 200 ms
                    // timer restarts because a new request has just been written.
                    case MP_ANSWER_DELAYED:
                        clearTransparentMode();
                        logger.debug("Got delayed answer.");
                        if (totalEllapsed.elapsed(TimeUnit.MILLISECONDS) > COMMAND_XFER_MAX_DURATION) {
                            throw new AmsProtocolException("Timeout on MP Delayed Response");
                        }
                        sendTransparentRequest(MpMessageType.MpFrameBuilder.delayedAnswerRequest());
                        transparentEllapsed.reset().start();
                        continue;

                    case MP_ANSWER_ERROR:
                        int mpErrorCode = MpMessageType.MpFrameBuilder.getStatus(transparentResponse);
                        throw MpProtocolException.Companion.fromErrorCode(mpErrorCode);

                    case PROTOCOL_ERROR:
                        int protocolErrorCode = MpMessageType.MpFrameBuilder.getProtocolErrorCode(transparentResponse);
                        throw MpTunnelErrorException.FACTORY.fromErrorCode(protocolErrorCode);

                    default:
                        throw MpTunnelErrorException.FACTORY.unsupportedAnswer(mpMessageType);
                }
            } catch (Throwable e) {
                clearBuffer(transparentResponse);
                throw e;
            }
            // The clear-flag check runs on the raw response, so the clear write is skipped when
            // the device has already cleared the window.
            clearBuffer(transparentResponse);
            return answerResponseBytes;
        }
    }

    /**
     * Reads the 4-byte device header at the given buffer index and, as a side effect, sets
     * dataSpaceSize.
     */
    private HexTriplet parseDeviceInfo(ByteBuffer ndefHeaderBytes, int nfcProtocolHeaderOffset, int softwareVersion, int micsaVersion) {
        int serialHigh = ndefHeaderBytes.get(nfcProtocolHeaderOffset) & 0xFF;
        final int serialLow = ndefHeaderBytes.getShort(nfcProtocolHeaderOffset + 1) & 0xFFFF;
        // ByteBuffer reads big-endian, so the bytes 0x01 0x02 0x03 give serial 0x010203.
        int serialNo = serialLow + (serialHigh << 16);
        // Example: a size byte of 0x10 gives dataSpaceSize 0x10 * 4 + 4 = 68 bytes.
        int deviceData = ndefHeaderBytes.get(nfcProtocolHeaderOffset + 3) & 0xFF;

        // Size is given in units of 4 bytes, "+4" for the CRC32
        dataSpaceSize = (deviceData * 4) + 4;
        return new HexTriplet(softwareVersion, micsaVersion, serialNo);
    }

    /**
     * Sends a single read at block 252 without retry; the 16-byte answer covers blocks 252 to 255,
     * and its last byte carries the status flags.
     */
    private byte[] readTransparentResponse() throws IOException {
        return invokeCommand(AmsCommand.FACTORY.readCommand((byte) TRANSPARENT_START_BLOCK));
    }

    /**
     * <p>Reads back the block at address blockNo.</p>
     * <p>
     * This is done in cases where the tag returns an empty array, or if communication terminates
     * before a response has been received.
     * </p>
     */
    private byte[] readBackBlock(int blockNo) throws IOException {

        // Ordinary blocks get a 100 ms pause before the readback; the transparent window is read
        // back at once.
        if (isBelowTransparentStart(blockNo)) {
            Uninterruptibles.sleepUninterruptibly(100L, TimeUnit.MILLISECONDS);
        }
        logger.debug("Reading back block 0x%02X upon exception or receiving empty response array", blockNo);
        // Example: block 14 gives offset 2, so blocks 12 to 15 are read and bytes 8 to 11 are
        // returned.
        int offset = blockNo % 4;
        byte[] answerBytes = readBlock(blockNo - offset, ReadMode.WITHOUT_RETRY);
        return Arrays.copyOfRange(answerBytes, offset * BLOCK_SIZE, (offset + 1) * BLOCK_SIZE);
    }

    @Override
    public boolean isConnected() {
        return TunnelHelper.isEnabled(this);
    }

    @Override
    public void disconnect() {
        TunnelHelper.reset(this);
    }

    @Override
    public List<TunnelParams> transceive(List<MpRequest> requests) throws MpTunnelException {
        // Each request in the batch ends up in sendMpOperation on this same session through the
        // executor.
        return mpBatchInvoker.executeRequests(requests, this);
    }

    @Override
    public HexTriplet readConfiguration() throws IOException {
        // Get NDEF header information
        NdefHeader ndefHeader = readNdefHeader();
        ByteBuffer ndefHeaderBytes = ndefHeader.ndefHeaderBytes;

        // The buffer starts at block 3, so block 9 byte 0 maps to buffer index 4 * 6 + 0 = 24.
        int ndefOffset = 4 * (ndefHeader.nfcProtocolHeaderBlockNumber - 3) + ndefHeader.nfcProtocolHeaderByteOffset;

        // Device NDEF Header read
        int sw = ndefHeaderBytes.get(ndefOffset);
        int micsa = ndefHeaderBytes.get(ndefOffset + 1);

        // The 6 bytes are the two version bytes plus the 4-byte CRC; padding between them puts the
        // data that follows on a block boundary: offset 0 needs 2, offset 1 needs 1, offset 2
        // needs 0, offset 3 needs 3.
        int ndefAligner = (ndefHeader.nfcProtocolHeaderByteOffset + 6) % 4;
        if (ndefAligner != 0) {
            ndefAligner = 4 - ndefAligner;
        }
        // padding is necessary to reach a full block when the NDEF preamble ends is not aligned to the block size
        final int ndefPadding = ndefAligner;

        writeNdefChecksum(ndefHeaderBytes, ndefOffset, ndefPadding);

        // Skips the two version bytes, the padding and the CRC; with index 24 and padding 2 this
        // is 32, which is block 11 in buffer terms.
        int deviceOffset = ndefOffset + 2 + ndefPadding + 4;

        // calculate exact device data address
        int deviceDataAddress = ndefHeader.nfcProtocolHeaderBlockNumber * 4 + ndefHeader.nfcProtocolHeaderByteOffset + 6 + ndefPadding;

        // device data address must be 4-bytes aligned (32bits)
        if ((deviceDataAddress % 4) != 0) {
            throw new AmsProtocolException("DDV header address not aligned to block size!");
        }

        // The cached data area starts at the device header itself, so readEeprom returns the
        // serial and size bytes as part of the data.
        dataStartOffset = deviceDataAddress;

        return parseDeviceInfo(ndefHeaderBytes, deviceOffset, sw, micsa);
    }

    @Override
    public NfcProtocolVersion readProtocolVersion() throws IOException {
        logger.debug("Querying NFC protocol version");

        try {
            return queryProtocolVersion();
        } catch (IOException e) {
            logger.debug("Protocol version query failed (%s)", describeException(e));
            throw e;
        }
    }

    @Override
    public void sendCommand(TagConnection nfcTag) {
        resetState();
        this.nfcTag = nfcTag;
        getCommandHandle().setTimeout(500);
    }

    @Override
    public TagConnection getCommandHandle() {
        return nfcTag;
    }

    @Override
    public void writeEepromValues(EepromData oldEepromData, EepromData newEepromData) throws IOException {
        // Caches the layout, so startBlock and dataSpaceSize below refer to the bound tag.
        if (!isInitialized()) {
            readConfiguration();
        }

        // old data can be null
        byte[] oldEeprom = oldEepromData == null || oldEepromData.getBytes() == null ? new byte[0] : oldEepromData.getBytes();
        byte[] newEeprom = newEepromData.getBytes();
        // New data must cover the whole data area including the CRC; for example, a size of 68
        // bytes means 17 blocks.
        Preconditions.checkArgument(newEeprom.length == dataSpaceSize,
                "Length of new device data (%s) is not equal to data space (%s)",
                newEeprom.length, dataSpaceSize);

        int startBlock = dataStartOffset / BLOCK_SIZE;
        int bytesPerBlock = BLOCK_SIZE;

        // The old CRC is recomputed only when the old data covers the full area, so that its last
        // block can be compared fairly with the new one.
        if (oldEeprom.length >= dataSpaceSize) {
            Crc32Util.writeCrc(oldEeprom, oldEeprom.length - 4, 0, oldEeprom.length - 4 - 1);
        }

        // The CRC is placed in the last 4 bytes of the new data before writing, covering all bytes
        // in front of it.
        Crc32Util.writeCrc(newEeprom, newEeprom.length - 4, 0, newEeprom.length - 4 - 1);
        int blockCount = newEeprom.length / bytesPerBlock;
        logger.debug("Writing data to EEPROM (%d blocks starting at block 0x%02X)", blockCount, startBlock);
        Uninterruptibles.sleepUninterruptibly(WRITE_DATA_PAUSE, TimeUnit.MILLISECONDS);
        int wrote = 0;
        for (int i = 0; i < blockCount; i++) {
            int block = startBlock + i;
            int offset = i * bytesPerBlock;
            // Blocks whose four bytes match the old data are not written and do not count in
            // wrote.
            if (ByteUtils.rangeEquals(oldEeprom, newEeprom, offset, bytesPerBlock)) {
                logger.debug("Not writing unchanged block 0x%02X", block);
                continue;
            }

            try {
                writeBlock(block, newEeprom, offset, WriteMode.WITH_DATA_COMPARISON);
            } catch (IOException e) {
                // Only the very first written block may fail once and be retried; a second failure
                // of that retry, or any failure after a successful write, is thrown.
                if (wrote > 0) {
                    // rethrow if a previous write operation has been successful, otherwise retry because
                    // for unpowered actuators the first write is expected to fail
                    throw e;
                } else {
                    logger.debug("First write to EEPROM has failed (%s), which is expected for unpowered actuators. Retrying once.",
                            describeException(e));
                    writeBlock(block, newEeprom, offset, WriteMode.WITH_DATA_COMPARISON);
                }
            }
            wrote++;
        }

        logger.debug("Wrote %d blocks", wrote);
    }

    /**
     * Total number of attempts in sendMpOperation, counting the first.
     */
    private static final int MAX_ACCESS_RETRY_COUNT = 3;
    @Override
    public byte[] sendMpOperation(MpOperation mpCommand, byte... parameterBytes) throws IOException {
        // The frame is encoded once and resent unchanged on each attempt.
        final byte[] requestData = MpMessageType.MpFrameBuilder.encode(mpCommand, parameterBytes);
        int retryCounter = 1;
        while (true) {
            try {
                logger.debug("Invoking NFC command for MP command %s (retry %d/%d)", mpCommand.getSymbolicName(), retryCounter, MAX_ACCESS_RETRY_COUNT);
                return sendMpRequest(requestData);
            } catch (IOException e) {
                final boolean finalRetry = retryCounter >= MAX_ACCESS_RETRY_COUNT;
                logger.debug("Retry %d/%d of NFC command for MP command %s has failed: %s", retryCounter, MAX_ACCESS_RETRY_COUNT, mpCommand.getSymbolicName(), e);
                // A TagNotConnectedException ends the retries at once, and the attempt that
                // reaches the limit throws its own error.
                if (finalRetry || e instanceof TagNotConnectedException) {
                    // just rethrow the last exception, no more retries when the tag is not connected
                    throw e;
                }
                Uninterruptibles.sleepUninterruptibly(TAG_ACCESS_RETRY_DELAY, TimeUnit.MILLISECONDS);
                retryCounter++;
            }
        }
    }

    private boolean isInitialized() {
        // readConfiguration never leaves this at 0, because the header lies at block 3 or later,
        // so the address is at least 12.
        return dataStartOffset != 0;
    }

    @Override
    public EepromData readEeprom() throws IOException {
        if (!isInitialized()) {
            readConfiguration();
        }

        int startBlock = dataStartOffset / BLOCK_SIZE;

        int bytesPerRead = READ_SIZE;
        // Rounds up to whole 16-byte reads: 68 bytes need 5 reads, and the last one copies only 4
        // bytes.
        int blockCount = (dataSpaceSize + bytesPerRead - 1) / bytesPerRead;
        byte[] deviceDataArray = new byte[dataSpaceSize];
        int blockNo = 0;
        while (blockNo < blockCount) {
            // Each read covers four blocks, so the block address advances by 4 per read from
            // startBlock.
            byte[] bData = readBlock((byte) ((blockNo * 4) + startBlock), ReadMode.WITH_RETRY);

            int destPos = blockNo * bytesPerRead;
            int destLen = bytesPerRead;

            if ((destPos + destLen) > deviceDataArray.length) {
                // if last partial block cannot be copied in full length, reduce length for copy
                destLen = deviceDataArray.length - destPos;
            }

            System.arraycopy(bData, 0, deviceDataArray, destPos, destLen);
            blockNo++;
        }

        // Check crc
        Crc32Util.checkCrc(deviceDataArray, deviceDataArray.length - 4, 0, deviceDataArray.length - 4 - 1);

        return new EepromData(deviceDataArray);
    }

    @Override
    public TagType getTunnelState() {
        return protocolType;
    }
}
