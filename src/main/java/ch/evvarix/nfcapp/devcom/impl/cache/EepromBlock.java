/*
 * Reads and rewrites one EEPROM block through SramOperations, using the layout a BlockHeader
 * describes. The constructor fixes the block's range, whether it has a CRC, and whether the
 * payload is addressed from the header start or the data start. read fetches the whole block,
 * verifies any CRC and returns the payload. write rebuilds the block image with a fresh CRC, then
 * writes only the chunks, each one device block in size, that differ from the old data.
 */
package ch.evvarix.nfcapp.devcom.impl.cache;

import static ch.evvarix.nfcapp.profile.RelativeOffsetBase.RELATIVE_TO_BLOCK_DATA_START;
import static ch.evvarix.nfcapp.profile.RelativeOffsetBase.RELATIVE_TO_BLOCK_HEADER_START;

import ch.evvarix.nfcapp.devcom.impl.Crc32Util;
import ch.evvarix.nfcapp.devcom.impl.EepromCrcException;
import ch.evvarix.nfcapp.model.eeprom.EepromData;
import ch.evvarix.nfcapp.profile.RelativeOffsetBase;
import ch.ergon.android.util.ByteUtils;
import ch.ergon.android.util.AppLog.TaggedLogger;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.Objects;

import kotlin.collections.ArraysKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

public final class EepromBlock {

    private final BlockHeader header;

    private final int offset;
    private final int size;
    private final boolean hasCrc;
    /**
     * Gates the erased-CRC marker; true only for CRC blocks under DHV_VERSION_7, the sole version
     * whose hasCrc is set.
     */
    private final boolean hasCrcInProgress;
    private final int payloadSize;
    private final RelativeOffsetBase addressing;
    private final byte[] rawHeader;

    public static final Companion Companion = new Companion();

    private static final TaggedLogger logger = new TaggedLogger(EepromBlock.class);

    public EepromBlock(@NotNull BlockHeader header) {
        this.header = header;

        offset = header.getOffset();
        size = header.getSize();
        hasCrc = header.hasCrc();
        hasCrcInProgress = hasCrc && header.getDeviceHeader().getVersion().hasCrc();
        rawHeader = header.getRawHeader();
        // The addressing mode comes from the triplet's second element, which createBlockHeader
        // fills with the header version number.
        addressing = RelativeOffsetBase.Companion.fromCode(header.getDeviceVersion().getSecond());
        // Example: a 48-byte block with a CRC and an 8-byte raw header gives 36 payload bytes
        // under data-start addressing and 44 under header-start addressing.
        payloadSize = size - (hasCrc ? 4 : 0) - (addressing == RELATIVE_TO_BLOCK_DATA_START ? rawHeader.length : 0);
    }

    public int getPayloadSize() {
        return payloadSize;
    }

    public BlockHeader getBlockHeader() {
        return header;
    }

    public byte[] read(@NotNull SramOperations operations) throws EepromCrcException {
        byte[] block = operations.readMemory(offset, size);
        if (hasCrc) {
            verifyBlock(block, operations);
        }
        return extractPayload(block);
    }

    public void write(@NotNull SramOperations operations, @NotNull byte[] oldData, @NotNull byte[] newData) {
        byte[] block = buildBlock(newData);
        // Under header-start addressing the old data begins with the header, so it is stripped to
        // line up with the stripped new block.
        writeChanged(operations, addressing == RELATIVE_TO_BLOCK_HEADER_START ? stripHeader(oldData) : oldData, block);
    }

    private byte[] buildBlock(@NotNull byte[] newData) {
        // Starts from the raw header followed by zeros; under header-start addressing newData
        // overwrites the header copy from index 0.
        byte[] block = Arrays.copyOf(rawHeader, size);
        System.arraycopy(newData, 0, block, addressing == RELATIVE_TO_BLOCK_HEADER_START ? 0 : rawHeader.length, newData.length);

        if (hasCrc) {
            int crcOffset = block.length - 4;
            int toggleByteIndex = crcOffset - 1;
            Crc32Util.writeCrc(block, crcOffset, 0, toggleByteIndex);

            byte[] crc = ArraysKt.sliceArray(block, RangesKt.until(crcOffset, crcOffset + 4));
            // A written CRC must not equal the erased marker, so the byte before the CRC is bumped
            // and the CRC recomputed.
            if (hasCrcInProgress && Arrays.equals(crc, Crc32Util.INSTANCE.getErasedCrc())) {
                logger.debug("Incrementing CRC toggle byte because CRC is 0x" + ByteUtils.toHexString(Crc32Util.INSTANCE.getErasedCrc()));
                block[toggleByteIndex]++;
                Crc32Util.writeCrc(block, crcOffset, 0, toggleByteIndex);
            }
        }

        // The header bytes are dropped here, so writes never touch them.
        return stripHeader(block);
    }

    private void verifyBlock(@NotNull byte[] block, @NotNull SramOperations operations) throws EepromCrcException {
        try {
            int crcOffset = block.length - 4;
            int toggleByteIndex = crcOffset - 1;
            Crc32Util.checkCrc(block, crcOffset, 0, toggleByteIndex);

        } catch (Exception e) {
            // Only an EepromCrcException is handled; anything else is rethrown unchanged.
            if (!(e instanceof EepromCrcException)) {
                throw e;
            }
            byte[] crc = ArraysKt.sliceArray(block, RangesKt.until(block.length - 4, block.length));
            logger.warn("EEPROM offset " + (offset + (block.length - 4)) + ": " + e.getMessage());
            if (!Arrays.equals(crc, Crc32Util.INSTANCE.getErasedCrc())) {
                writeCrcInProgress(operations);
            }
            // The new exception carries the payload of the failing block, so callers can still see
            // its data.
            throw new EepromCrcException(new EepromData(extractPayload(block)), Objects.toString(e.getMessage(), ""));
        }
    }

    private byte[] stripHeader(@NotNull byte[] block) {
        return ArraysKt.copyOfRange(block, rawHeader.length, block.length);
    }

    private byte[] extractPayload(@NotNull byte[] block) {
        int trailer = hasCrc ? 4 : 0;
        return ArraysKt.copyOfRange(block, addressing != RELATIVE_TO_BLOCK_HEADER_START ? rawHeader.length : 0, block.length - trailer);
    }

    private void writeChanged(@NotNull SramOperations operations, @NotNull byte[] oldData, @NotNull byte[] newData) {
        writeCrcInProgress(operations);
        // Chunk start indices stepped by the device block size, which Kotlin's step requires to be
        // positive. Example: 48 bytes with size 16 give 0, 16 and 32; empty data gives no chunk,
        // though the marker was already written.
        IntProgression addresses = RangesKt.step(ArraysKt.getIndices(newData), operations.getBlockSize());
        int first = addresses.getFirst();
        int last = addresses.getLast();
        int step = addresses.getStep();

        if (step >= 0 ? first <= last : first >= last) {
            while (true) {
                int limit = first + operations.getBlockSize();
                // A chunk starting at or past the end of oldData is compared against an empty
                // array, so it is always written.
                byte[] oldBlock = first >= oldData.length ? new byte[0] : ArraysKt.copyOfRange(oldData, first, limit);
                byte[] newBlock = ArraysKt.copyOfRange(newData, first, limit);
                if (!Arrays.equals(oldBlock, newBlock)) {
                    // Device addresses skip the header, matching the stripped block.
                    operations.writeMemory(offset + rawHeader.length + first, newBlock);
                }

                if (first == last) {
                    break;
                }

                first += step;
            }
        }
    }

    private void writeCrcInProgress(@NotNull SramOperations operations) {
        if (hasCrcInProgress) {
            // Last four bytes of the block, where the CRC is stored.
            int address = offset + size - 4;
            logger.info("Writing write-in-progress CRC 0x" + ByteUtils.encodeHex(Crc32Util.INSTANCE.getErasedCrc()) + " to EEPROM offset " + address);
            operations.writeMemory(address, Crc32Util.INSTANCE.getErasedCrc());
        }
    }

    public static final class Companion {
        private Companion() {}
    }

}
