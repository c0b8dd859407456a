/*
 * Implements a DeviceSession over an NFC tag. sendCommand binds a TagConnection, builds
 * SramOperations over it with an MpCommandCache on top, and resets the cached block layout and
 * protocol version, so it must run before any method that touches the tag. Single MP commands pass
 * through the cache together with a lazily queried protocol version. transceive hands a request
 * list, with this session, to the MpCommandExecutor and replaces the cache afterwards. EEPROM
 * reads and writes go through EepromBlock objects built from block headers that are read once per
 * bound tag and kept until the next sendCommand.
 */
package ch.evvarix.nfcapp.devcom.impl.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.evvarix.nfcapp.devcom.impl.DeviceSession;
import ch.evvarix.nfcapp.devcom.impl.EepromCrcException;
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
import ch.evvarix.nfcapp.devcom.impl.TlvParser;
import ch.evvarix.nfcapp.devcom.impl.TunnelParams;
import ch.evvarix.nfcapp.model.config.HexTriplet;
import ch.evvarix.nfcapp.model.eeprom.EepromData;
import ch.evvarix.nfcapp.model.eeprom.EepromDataBlock;
import ch.ergon.android.util.ByteUtils;
import ch.ergon.android.util.Stopwatch;
import ch.ergon.android.util.AppLog.TaggedLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.internal.Util;

/**
 * Cached facade for device communication via NFC MasterPacket protocol.
 * This class offers transparent caching and inspection of MasterPacket commands.
 */
public final class NfcCachedDevice implements DeviceSession {

    private static final TaggedLogger log = new TaggedLogger(NfcCachedDevice.class);

    /**
     * Cache in front of operations; it is replaced after each batch and for each new tag, so
     * cached results never outlive either.
     */
    private MpCommandCache commandInvoker;
    /**
     * Filled lazily by getDataBlocks from readBlockHeaders; null means not yet read for the
     * current tag.
     */
    private List<EepromBlock> dataBlocks;
    /**
     * Memoized protocol version; null makes queryProtocolVersion ask the device again.
     */
    private NfcProtocolVersion protocolVersion;
    private TagConnection targetNfcTag;
    /**
     * Register, SRAM and memory access for the bound tag; it stays null until sendCommand, so that
     * call is a precondition for nearly every method here.
     */
    private SramOperations operations;

    @NonNull
    private final MpCommandExecutor mpBatchInvoker;

    /**
     * Fixed to TagType.NXP by the constructor and only returned by getTunnelState.
     */
    @Nullable
    private final TagType chipType;

    /**
     * Parameter bytes written to SRAM as the Get-BNPV command.
     */
    private static final byte[] GET_BNPV_PARAMS = new byte[] { 0, 0 };

    /**
     * True only while transceive runs a batch; sendMpOperation reads it and passes it to the cache
     * as the batch-mode flag.
     */
    private final AtomicBoolean batchInProgress;

    /**
     * Tag, operations and cache remain null here; sendCommand supplies them.
     */
    public NfcCachedDevice(@NonNull MpCommandExecutor mpBatchInvoker) {
        this.mpBatchInvoker = mpBatchInvoker;
        this.chipType = TagType.NXP;
        batchInProgress = new AtomicBoolean(false);
    }

    /**
     * Dropping the old cache object discards all cached results, and the new one wraps the current
     * operations.
     */
    private void updateCommandInvoker() {
        commandInvoker = MpCommandCache.COMPANION.create(operations);
    }

    /**
     * Headers are read only on the first call for a tag, and each is wrapped in an EepromBlock;
     * later calls return the same list until sendCommand clears it.
     */
    private List<EepromBlock> getDataBlocks() throws IOException {
        if (dataBlocks == null) {
            var headers = readBlockHeaders();
            var blocks = new ArrayList<EepromBlock>(headers.size());
            for (var header : headers) {
                blocks.add(new EepromBlock(header));
            }
            dataBlocks = blocks;
        }
        return dataBlocks;
    }

    /**
     * Returns the memo if set; otherwise it tries the tunnel query up to 10 times, logging and
     * swallowing each IOException. If all 10 attempts fail, it memoizes UNPOWERED, so the device
     * is not asked again until readProtocolVersion or sendCommand resets the memo.
     */
    private NfcProtocolVersion queryProtocolVersion() {
        if (protocolVersion != null) {
            return protocolVersion;
        }
        final int count = 10;
        for (int i = 0; i < count; i++) {
            try {
                protocolVersion = queryProtocolVersionOverTunnel();
                return protocolVersion;
            } catch (IOException e) {
                log.debug("Failed attempt %d/%d at querying NFC protocol version: %s", i + 1, count, e.getMessage());
            }
        }

        log.info("Did not manage to query NFC protocol version in %d attempts", count);
        protocolVersion = NfcProtocolVersion.UNPOWERED;
        return protocolVersion;
    }

    /**
     * Querys the BNPV version over the NFC tunnel.
     *
     * @return BNPV version
     * @throws TagIoException if there is an I/O error
     */
    @NonNull
    private NfcProtocolVersion queryProtocolVersionOverTunnel() throws TagIoException {
        log.debug("Reading session register SRAM_MIRROR_BLOCK to determine if NFC tunnel mode is active");
        // Only a mirror block value of 0x01 counts as active tunnel mode; any other value yields
        // UNPOWERED without sending a command.
        var mirrorBlock = operations.readRegister(SramOperations.RegisterAddress.SRAM_MIRROR_BLOCK);

        if (mirrorBlock == 0x01) {
            log.debug("NFC tunnel mode is active (SRAM_MIRROR_BLOCK=%s)", (byte) 0x01);

            // Use the Get-BNPV NFC command to query the NFC protocol version.
            var answer = GET_BNPV_PARAMS;
            log.debug("Querying NFC protocol version with Get-BNPV NFC command " + ByteUtils.encodeHex(answer));
            NfcProtocolVersion version;
            try {
                // The SRAM write returns the device response, whose first byte is decoded as the
                // version code.
                answer = operations.writeSram(answer);
                log.debug("Protocol query response: " + ByteUtils.encodeHex(answer));
                version = NfcProtocolVersion.Companion.fromCode(answer[0]);

                // Status 3 overrides the decoded code with VERSION_2, whatever the first byte
                // said.
                int status = MpMessageType.MpFrameBuilder.getStatus(answer);
                if (status == 3) {
                    log.debug("Device responded with 'length mismatch' NFC protocol error. Assuming SL-based device using BNPV 2 without support for Get-BNPV NFC command.");
                    version = NfcProtocolVersion.VERSION_2;
                } else if (version == NfcProtocolVersion.UNPOWERED) {
                    // Some development devices (e.g., VRU) don't understand Get-BNPV NFC commands yet, so treat them
                    // as BNPV 3 devices if they report the version 3 value at the version 3 SRAM offset
                    var offsetIndex = NfcProtocolVersion.VERSION_3.getSramOffset();
                    // getOrNull yields null when the response is too short to reach the offset, so
                    // a short answer keeps UNPOWERED instead of throwing.
                    var offsetValue = ArraysKt.getOrNull(answer, offsetIndex);
                    var expectedValue = NfcProtocolVersion.VERSION_3.getExpectedValue();
                    if (offsetValue != null && offsetValue == expectedValue) {
                        log.debug("Device responded with byte value " + NfcProtocolVersion.VERSION_3.getExpectedValue() +
                                " at SRAM offset " + NfcProtocolVersion.VERSION_3.getSramOffset() +
                                ". Assuming development VRU device with preliminary BNPV 3 implementation.");
                        version = NfcProtocolVersion.VERSION_3;
                    }
                }
            } catch (TagIoException e) {
                // A lost connection is returned as UNPOWERED rather than thrown, so
                // queryProtocolVersion stops retrying and memoizes it; other tag I/O errors are
                // rethrown and count as one failed attempt there.
                if (e instanceof TagNotConnectedException) {
                    log.debug("Failed to query BNPV due to lost NFC connection. Reporting device as unpowered.");
                    return NfcProtocolVersion.UNPOWERED;
                }
                log.debug("Get-BNPV request to read NFC protocol version over tunnel has failed (" + e + ")");
                throw e;
            }
            log.debug("Using NFC protocol version " + version);
            return version;
        }

        log.debug("NFC tunnel mode is not active (SRAM_MIRROR_BLOCK=%s)", mirrorBlock);
        return NfcProtocolVersion.UNPOWERED;
    }


    /**
     * Always returns {@code true} for {@code NfcCachedDevice}.
     *
     * @return {@code true}.
     */
    @Override
    public boolean isConnected() {
        return true;
    }

    /**
     * Sets the NFC silence flag on the connected device.
     */
    @Override
    public void disconnect() {
        // set the NFC silence flag
        log.debug("Setting NFC silence flag");
        // Goes through operations, so a tag must have been bound by sendCommand.
        operations.setControlBit();
    }

    /**
     * See {@link DeviceSession#transceive} for details.
     *
     * @param requests The list of transceive requests.
     * @return List of responses
     */
    @Override
    @NonNull
    public List<TunnelParams> transceive(@NonNull List<MpRequest> requests) throws MpTunnelException {
        var stopwatch = Stopwatch.Companion.start();

        List<TunnelParams> result;
        try {
            // MP commands executed while this flag is set are invoked in batch mode.
            batchInProgress.set(true);

            // The executor receives this session, so commands it sends back through this object
            // see the batch flag set just above.
            result = mpBatchInvoker.executeRequests(requests, this);
            var timeSpentInBatch = stopwatch.elapsed(TimeUnit.MILLISECONDS);
            // The average is -1 when no responses came back, which avoids dividing by zero; for
            // example, 300 ms over 3 results gives 100 ms.
            var averageBatchTime = result.isEmpty() ? -1 : timeSpentInBatch / result.size();
            log.debug("Invoked " + result.size() + "/" + requests.size() + " MP requests in " + timeSpentInBatch + " ms, " + averageBatchTime + " ms per request");
            log.debug("Cache performance: " + commandInvoker.getStatistics());
        } finally {
            // Runs even when the executor throws, so the batch flag never stays set and no cached
            // result carries over into later calls.
            batchInProgress.set(false);

            // Recreate the command invoker, discarding its cache
            updateCommandInvoker();
        }
        return result;
    }


    @Override
    @NonNull
    public HexTriplet readConfiguration() throws IOException {
        // Uses the first block's header; with no accepted blocks, Kotlin's first throws
        // NoSuchElementException.
        return CollectionsKt.first(getDataBlocks()).getBlockHeader().getDeviceVersion();
    }

    @Override
    @NonNull
    public NfcProtocolVersion readProtocolVersion() {
        // Clearing the memo forces a fresh query with the usual retries.
        protocolVersion = null;
        return queryProtocolVersion();
    }

    @Override
    public void sendCommand(@NonNull TagConnection nfcTag) {
        // Binding a new tag resets everything derived from the previous one: block layout, SRAM
        // operations, command cache and protocol version.
        targetNfcTag = nfcTag;
        targetNfcTag.setTimeout(500);
        dataBlocks = null;
        operations = SramOperations.factory.create(new NfcTagTransceiver(nfcTag));
        commandInvoker = MpCommandCache.COMPANION.create(operations);
        protocolVersion = null;
    }

    @Override
    @NonNull
    public TagConnection getCommandHandle() {
        // Null until sendCommand binds a tag.
        return targetNfcTag;
    }

    @Override
    public void writeEepromValues(@Nullable EepromData oldEepromData, @NonNull EepromData newEepromData) throws IOException {
        // All checks run before any write: old and new data need equal block lengths in order, and
        // the new data must match the payload sizes of the device blocks. A mismatch throws
        // IllegalArgumentException before anything is written.
        var deviceBlocks = getDataBlocks();
        var oldLengths = true;
        if (oldEepromData != null) {
            var oldBlockLengths = oldEepromData.getBlocks().stream().map(block -> block.getData().length).collect(Collectors.toList());
            var newBlockLengths = newEepromData.getBlocks().stream().map(block -> block.getData().length).collect(Collectors.toList());

            // List equality checks both the count and each length, so [16, 32] against [16, 32, 8]
            // fails.
            oldLengths = Intrinsics.areEqual(oldBlockLengths, newBlockLengths);
        }

        if (!oldLengths) {
            throw new IllegalArgumentException("Block count and block lengths of old and new EEPROM data must match");
        }

        var newBlockLengths = newEepromData.getBlocks().stream().map(block -> block.getData().length).collect(Collectors.toList());
        var existingDataBlocks = deviceBlocks.stream().map(EepromBlock::getPayloadSize).collect(Collectors.toList());
        if (!Intrinsics.areEqual(newBlockLengths, existingDataBlocks)) {
            throw new IllegalArgumentException("Block count and block length of new EEPROM data must match EEPROM layout of device");
        }

        var i = 0;
        for (var newBlock : newEepromData.getBlocks()) {
            List<EepromDataBlock> oldBlocks;
            EepromDataBlock oldBlock;
            byte[] oldData;
            // Without old data for a block an empty array is used, so the comparison below finds a
            // change and the block is written.
            if (oldEepromData == null || (oldBlocks = oldEepromData.getBlocks()) == null
                    || (oldBlock = oldBlocks.get(i)) == null || (oldData = oldBlock.getData()) == null) {
                oldData = new byte[0];
            }
            var newData = newBlock.getData();

            if (Arrays.equals(newData, oldData)) {
                log.debug("Acme data block " + i + " has not changed - no write required");
            } else {
                log.debug("Writing changes to Acme data block " + i + " with length " + newBlock.getData().length);
                // Blocks are matched by index, and the old bytes are handed to EepromBlock.write
                // along with the new ones.
                deviceBlocks.get(i).write(operations, oldData, newData);
            }

            i++;
        }
    }

    @Override
    @NonNull
    public byte[] sendMpOperation(@NonNull MpOperation mpCommand, @NonNull byte... parameterBytes) throws MpProtocolException, TagIoException, MpTunnelErrorException {
        log.debug("Invoking MP command %s with params %s", mpCommand, Arrays.toString(parameterBytes));

        // Resolves the version before each command and queries the device only when nothing is
        // memoized.
        var protocolVersion = queryProtocolVersion();

        var result = commandInvoker.execute(mpCommand, parameterBytes, batchInProgress.get(), protocolVersion);

        log.debug("Result of MP command %s is %s", mpCommand, Arrays.toString(result));
        return result;
    }

    @Override
    public EepromData readEeprom() throws IOException {
        log.debug("Reading the entire user memory from EEPROM");
        // CRC failures are collected rather than thrown at once, so every block is read and the
        // raw bytes of failing blocks still end up in the result.
        List<String> errors = new ArrayList<>();

        List<byte[]> dataBlocks = new ArrayList<>();
        int i = 0;
        for (EepromBlock eepromBlock : getDataBlocks()) {
            log.debug("Reading Acme data block " + i + " starting at offset " + eepromBlock.getBlockHeader().getOffset() + " with size " + eepromBlock.getBlockHeader().getSize());
            byte[] bytes;
            try {
                bytes = eepromBlock.read(operations);
            } catch (EepromCrcException e) {
                errors.add("Acme data block " + i + ": " + e.getMessage());
                bytes = e.getEepromData().getRawBytes();
            }

            dataBlocks.add(bytes);
            i++;
        }

        List<EepromDataBlock> blocks = new ArrayList<>(dataBlocks.size());
        for (byte[] bytes : dataBlocks) {
            blocks.add(new EepromDataBlock(bytes));
        }
        var eepromData = new EepromData(blocks);

        // The thrown EepromCrcException carries the complete EepromData, and the messages of all
        // failing blocks are joined with commas into one.
        if (!errors.isEmpty()) {
            var errorMessage = String.join(", ", errors);
            log.warn(errorMessage);
            throw new EepromCrcException(eepromData, errorMessage);
        }

        log.debug("Successfully read " + eepromData.getBlocks().size() + " Acme data blocks from EEPROM");
        return eepromData;
    }

    @Override
    @Nullable
    public TagType getTunnelState() {
        return chipType;
    }

    /**
     * Reads the header information for all data blocks on the backing NFC tag.
     *
     * @return the headers
     */
    public List<BlockHeader> readBlockHeaders() throws IOException {
        // Reads the status, parses the TLV area, then reads padding bytes starting right after the
        // TLV raw data to build the device header.
        var sram = operations.readStatus();
        var tlvParser = TlvParser.Companion.parse(operations);
        var padding = DeviceHeader.Companion.computePadding(tlvParser);
        var deviceHeader = DeviceHeader.Companion.parse(
            sram,
            tlvParser,
            operations.readMemory(tlvParser.getRawData().length, padding)
        );

        var version = deviceHeader.getVersion();
        var headerLength = deviceHeader.getHeaderSize();
        var tlvPages = deviceHeader.getTlvHeader().getConfiguration();
        // Without a page configuration, sectorAndPages is null and a single header is read at the
        // suffix length.
        var sectorAndPages = tlvPages == null ? null : tlvPages.getPages();

        var blockHeaders = new ArrayList<BlockHeader>();
        int i = 0;
        // The do-while reads at least one header; more follow only when the version enables
        // toggling and the configuration lists further positions, one header per entry.
        do {
            int headerOffset;
            SectorAndPage sectorAndPage;
            // A null entry falls back to the suffix length as its offset.
            if (sectorAndPages != null && (sectorAndPage = sectorAndPages.get(i)) != null) {
                headerOffset = sectorAndPage.getAbsoluteOffset();
            } else {
                headerOffset = deviceHeader.getSuffixLength();
            }

            log.debug("Reading header of Acme data block " + i + " (" + headerLength + " bytes from offset " + headerOffset + ")");
            var headerBytes = operations.readMemory(headerOffset, headerLength);
            var blockHeader = deviceHeader.createBlockHeader(headerOffset, headerBytes);

            var ddv = blockHeader.getDeviceVersion().getThird();
            log.debug("Acme data block " + i + ": DDV 0x" + Util.toHexString(ddv) + ", length " + blockHeader.getSize());
            // Headers whose device-version third byte is 0 are dropped, so the list can be shorter
            // than the number of positions read, or even empty.
            if (ddv != 0) {
                blockHeaders.add(blockHeader);
            } else {
                log.debug("Ignoring Acme data block with undefined DDV 0x" + Util.toHexString(ddv));
            }

            i++;
        } while (version.isToggleEnabled() && sectorAndPages != null && i < sectorAndPages.size());

        return blockHeaders;
    }

    /**
     * Shared instance of a holder with no members; the marker constructor only delegates to the
     * private one.
     */
    public static final Companion COMPANION = new Companion(null);

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
