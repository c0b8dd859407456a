/*
 * Reads and writes an NFC tag's memory through an NfcTunnel using raw byte commands on 4-byte
 * pages. A memory range is split by NxpBlockSplitter into blocks, and each block selects its
 * sector on the tunnel before it is read or written. Every read and every page write goes through
 * a retry of up to three attempts. writeSram adds a handshake: it polls session register bits
 * until they show the SRAM is ready for writing, sends 64 bytes in one command, then polls until
 * the bits show a reply is ready and reads the SRAM block back. Instances come only from the
 * Factory.
 */
package ch.evvarix.nfcapp.devcom.impl.cache;

import ch.evvarix.nfcapp.devcom.impl.TagIoException;
import ch.evvarix.nfcapp.devcom.impl.TagNotConnectedException;
import ch.ergon.android.util.AppLog;
import ch.ergon.android.util.ElapsedTimer;
import ch.ergon.android.util.ExceptionMessages;

import com.google.common.util.concurrent.Uninterruptibles;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;

public final class SramOperations {
    public static final Factory factory = new Factory();
    /**
     * All four fixed blocks lie in SECTOR_0 and are built once in the static block below; the
     * 64-byte SRAM block matches the 64-byte payload sent by sendWriteCommand.
     */
    private static final NxpBlockSplitter.NxpBlock sramBlock;
    private static final NxpBlockSplitter.NxpBlock registerBlock;
    private static final NxpBlockSplitter.NxpBlock statusBlock;
    private static final NxpBlockSplitter.NxpBlock controlBlock;
    private static final byte controlBit;
    /**
     * Register masks for the write/reply handshake; the two differ only in TRANSFER_DIR and
     * SRAM_RF_READY, so at most one of them can hold for a given register read.
     */
    private static final Map<SessionRegister, ValueCondition> writeReadyState;
    private static final Map<SessionRegister, ValueCondition> readReadyState;
    private static final AppLog.TaggedLogger log;
    private final NfcTunnel tag;
    private final NxpBlockSplitter blockLayout;
    private final int memorySize;
    private final int blockSize;

    static {
        EepromSector sector = EepromSector.SECTOR_0;
        sramBlock = new NxpBlockSplitter.NxpBlock(sector, sector.pageToAddress(240), 64);
        registerBlock = new NxpBlockSplitter.NxpBlock(sector, sector.pageToAddress(236), 8);
        statusBlock = new NxpBlockSplitter.NxpBlock(sector, sector.pageToAddress(3), 4);
        controlBlock = new NxpBlockSplitter.NxpBlock(sector, sector.pageToAddress(232), 4);
        controlBit = (byte) 128;
        // Read ready requires RF_LOCKED, PTHRU_ON_OFF and TRANSFER_DIR set with SRAM_RF_READY
        // clear; the next map expects TRANSFER_DIR clear and SRAM_RF_READY set.
        writeReadyState = MapsKt.mapOf(TuplesKt.to(SessionRegister.RF_LOCKED, ValueCondition.NON_ZERO), TuplesKt.to(SessionRegister.PTHRU_ON_OFF, ValueCondition.NON_ZERO), TuplesKt.to(SessionRegister.TRANSFER_DIR, ValueCondition.NON_ZERO), TuplesKt.to(SessionRegister.SRAM_RF_READY, ValueCondition.ZERO));
        readReadyState = MapsKt.mapOf(TuplesKt.to(SessionRegister.RF_LOCKED, ValueCondition.NON_ZERO), TuplesKt.to(SessionRegister.PTHRU_ON_OFF, ValueCondition.NON_ZERO), TuplesKt.to(SessionRegister.TRANSFER_DIR, ValueCondition.ZERO), TuplesKt.to(SessionRegister.SRAM_RF_READY, ValueCondition.NON_ZERO));
        log = new AppLog.TaggedLogger(SramOperations.class);
    }

    private SramOperations(NfcTunnel tag) {
        this.tag = tag;
        this.blockLayout = new NxpBlockSplitter();
        // The addressable size is the sum of every sector's size, so checkCapacity accepts ranges
        // crossing sector boundaries and leaves the per-sector split to the block splitter.
        EepromSector[] sectors = EepromSector.values();
        int sum = 0;
        for (EepromSector it : sectors) {
            sum += it.getSize();
        }
        this.memorySize = sum;
        this.blockSize = 4;
    }

    public final int getBlockSize() {
        return this.blockSize;
    }

    public final byte[] readStatus() {
        return readBlock(statusBlock);
    }

    /**
     * Reads the whole 8-byte register block on every call and picks one byte by its offset (0, 2
     * or 6), so each call is a fresh tag round trip.
     */
    public final byte readRegister(RegisterAddress register) {
        byte[] rawRegisters = readBlock(registerBlock);
        return rawRegisters[register.getOffset()];
    }

    public final byte[] readMemory(int offset, int numBytes) {
        checkCapacity(offset, numBytes);
        return readBlocks(this.blockLayout.split(offset, numBytes), numBytes);
    }

    /**
     * Read-modify-write of the control block: ORing with the high bit keeps the other seven bits
     * of byte 0 and the remaining bytes as they were read.
     */
    public final void setControlBit() {
        NxpBlockSplitter.NxpBlock block = controlBlock;
        byte[] data = readBlock(block);
        data[0] = (byte) (data[0] | controlBit);
        writeBlock(block, data);
    }

    public final void writeMemory(int offset, byte[] data) {
        checkCapacity(offset, data.length);
        writeBlocks(this.blockLayout.split(offset, data.length), data);
    }

    /**
     * The payload is zero-padded or truncated to exactly 64 bytes. Trace of the normal path: WRITE
     * waits for writeReadyState, the write succeeds, and READ then waits only for readReadyState.
     * The returned map differs from writeReadyState, so the loop exits and the SRAM block is read.
     * If awaitRegisterState times out, its TagIoException leaves this method.
     */
    public final byte[] writeSram(byte[] data) throws TagIoException {
        byte[] sramData = Arrays.copyOf(data, 64);
        ElapsedTimer elapsedTimer = ElapsedTimer.SYSTEM.start();
        int writeRetriesCounter = 0;
        SramAccess next = SramAccess.WRITE;
        long timeout = 5000;
        while (true) {
            log.debug("Waiting for session registers before " + next.getDescription() + " (timeout " + timeout + "ms)");
            // The loop continues only when the matched mask is writeReadyState, meaning the chip
            // still accepts a write. Any other match, which can only be readReadyState, means a
            // reply is waiting.
            if (!Objects.equals(awaitRegisterState(Arrays.copyOf(next.getMaps(), next.getMaps().length), timeout), writeReadyState)) {
                break;
            }
            writeRetriesCounter++;
            log.debug("Writing SRAM upon matching sessions registers (attempt " + writeRetriesCounter + ")");
            try {
                sendWriteCommand(sramData);
                log.debug("SRAM write was successful");
                next = SramAccess.READ;
                // After a successful write the reply gets a fresh 5000 ms budget, counted from
                // this point.
                timeout = 5000;
            } catch (TagIoException e) {
                log.errorWithException(e, "Error while writing SRAM. Attempting to retry SRAM write or read SRAM depending on session registers state.");
                next = SramAccess.RETRY_WRITE_OR_READ;
                // The retry budget counts from the start of writeSram, not from the failure. A
                // failure at 1200 ms leaves 3800 ms; past 5000 ms the budget goes negative and
                // awaitRegisterState throws before polling.
                timeout = 5000 - elapsedTimer.elapsed(TimeUnit.MILLISECONDS);
            }
        }
        log.debug("Reading SRAM upon matching sessions registers");
        return readBlock(sramBlock);
    }

    private final void checkCapacity(int offset, int numBytes) {
        // Only the upper bound is checked. For example, if the sectors summed to 1024 bytes,
        // offset 1000 with 30 bytes gives 1030 and throws.
        if (offset + numBytes > this.memorySize) {
            StringBuilder msg = new StringBuilder().append("Does not fit in memory. Only ").append(this.memorySize).append(" bytes available!");
            String message = msg.toString();
            throw new IllegalArgumentException(message.toString());
        }
    }

    private final byte[] sendReadCommand(int startPage, int endPage) {
        // Three-byte command of a command byte plus the first and last page; the retrying
        // transceive turns three failures into TagNotConnectedException.
        byte[] read = {58, (byte) startPage, (byte) endPage};
        return transceiveWithRetry(read);
    }

    private final void sendWriteCommand(byte[] data) throws TagIoException {
        // 67 bytes are one command byte, start page, end page and the 64 SRAM bytes, so data must
        // be exactly 64 bytes long. This is sent once without the retry helper, so a failure
        // reaches writeSram's own retry logic. No sector is selected here; it relies on the
        // register poll just before it having selected SECTOR_0, where both blocks lie.
        ByteBuffer command = ByteBuffer.allocate(67);
        command.put((byte) -90);
        command.put((byte) sramBlock.getStartPage());
        command.put((byte) sramBlock.getEndPage());
        command.put(data);
        NfcTunnel nfcTunnel = this.tag;
        byte[] commandBytes = command.array();
        nfcTunnel.sendTunnelRequest(commandBytes);
    }

    private final byte[] readBlock(NxpBlockSplitter.NxpBlock block) {
        log.debug("Reading %s", block);
        this.tag.setSectorLayout(block.getSector());
        byte[] data = sendReadCommand(block.getStartPage(), block.getEndPage());
        // Whole pages are read, so a partial block is cut out of them. With offsetInPage 1 and 2
        // bytes, the result is bytes 1 and 2 of the returned data.
        if (block.isPartial()) {
            int offsetInPage = block.getOffsetInPage();
            return ArraysKt.copyOfRange(data, offsetInPage, block.getNumBytes() + offsetInPage);
        }
        return data;
    }

    private final byte[] readBlocks(List<NxpBlockSplitter.NxpBlock> blocks, int numBytes) {
        // Each block's bytes are appended in order, so the blocks from split must add up to
        // exactly numBytes for the buffer to be filled without overflow.
        byte[] buffer = new byte[numBytes];
        int pos = 0;
        for (NxpBlockSplitter.NxpBlock block : blocks) {
            byte[] data = readBlock(block);
            System.arraycopy(data, 0, buffer, pos, data.length);
            pos += data.length;
        }
        return buffer;
    }

    private final byte[] transceiveWithRetry(byte[] command) {
        try {
            int numRetries = 3;
            int retryAttempt = 0;
            // Up to three attempts with a 10 ms pause after each failure. Only TagIoException is
            // retried; anything else leaves at once through the outer catch.
            while (retryAttempt < numRetries) {
                try {
                    return this.tag.sendTunnelRequest(command);
                } catch (TagIoException tagIoException) {
                    Uninterruptibles.sleepUninterruptibly(10L, TimeUnit.MILLISECONDS);
                    log.debug("Error communicating with tag in attempt %s/%s (%s)", Integer.valueOf(retryAttempt + 1), 3, tagIoException);
                    retryAttempt++;
                }
            }
            String message = String.format("Could not send command %s to tag in %s attempts", Arrays.toString(command), 3);
            throw new TagNotConnectedException(message);
        } catch (Throwable thrown) {
            // Whatever was thrown, including the checked TagIoException, is passed on unchanged
            // without being declared or wrapped.
            throw rethrow(thrown);
        }
    }

    // Polls the session registers until one of the masks matches or the timeout expires.
    private final Map<SessionRegister, ValueCondition> awaitRegisterState(Map<SessionRegister, ? extends ValueCondition>[] masksToMatch, long timeoutMs) throws TagIoException {
        // The timeout is tested before each poll, so a zero or negative timeoutMs throws before
        // the registers are read even once.
        ElapsedTimer elapsedTimer = ElapsedTimer.SYSTEM.start();
        while (true) {
            if (elapsedTimer.elapsed(TimeUnit.MILLISECONDS) > timeoutMs) {
                throw new TagIoException("Timeout while waiting for NFC chip SRAM register state change.");
            }
            Map<SessionRegister, ValueCondition> matchedMask = null;
            try {
                matchedMask = SessionRegister.matcher.match(this, Arrays.copyOf(masksToMatch, masksToMatch.length));
            } catch (TagIoException e) {
                // A failed register read is treated as transient and polling goes on, unless
                // findCause locates a TagNotConnectedException behind it, which ends the wait at
                // once.
                if (((TagNotConnectedException) ExceptionMessages.findCause(e, TagNotConnectedException.class)) != null) {
                    throw e;
                }
            } finally {
                // The 1 ms pause runs after every poll, matched or failed, so a busy loop never
                // hammers the tunnel.
                Uninterruptibles.sleepUninterruptibly(1L, TimeUnit.MILLISECONDS);
            }
            if (matchedMask != null) {
                return matchedMask;
            }
        }
    }

    private final void writeBlock(NxpBlockSplitter.NxpBlock block, byte[] data) {
        log.debug("Writing data %s to block %s", Arrays.toString(data), block);
        this.tag.setSectorLayout(block.getSector());
        // For a partial block, the covering pages are read first and the new bytes are spliced in
        // at offsetInPage. writeChunk then sends only the first four bytes of that buffer, to
        // startPage.
        if (block.isPartial()) {
            byte[] pages = sendReadCommand(block.getStartPage(), block.getEndPage());
            int offsetInPage = block.getOffsetInPage();
            System.arraycopy(data, 0, pages, offsetInPage, block.getNumBytes());
            writeChunk(block.getStartPage(), pages);
            return;
        }
        // Full blocks are written one page per command, with the data offset advancing 4 bytes per
        // page. For pages 232 to 233, data[0..4) goes to 232 and data[4..8) to 233. A start page
        // above the end page writes nothing.
        int pagePos = 0;
        int page = block.getStartPage();
        int lastPage = block.getEndPage();
        if (page > lastPage) {
            return;
        }
        while (true) {
            int nextPagePos = pagePos + 4;
            writeChunk(page, ArraysKt.copyOfRange(data, pagePos, nextPagePos));
            if (page == lastPage) {
                return;
            }
            page++;
            pagePos = nextPagePos;
        }
    }

    private final void writeBlocks(List<NxpBlockSplitter.NxpBlock> blocks, byte[] data) {
        int pos = 0;
        for (NxpBlockSplitter.NxpBlock block : blocks) {
            // Each block consumes its own byte count from data in order, so block boundaries and
            // data slices stay aligned.
            int nextPos = pos + block.getNumBytes();
            writeBlock(block, ArraysKt.copyOfRange(data, pos, nextPos));
            pos = nextPos;
        }
    }

    private final void writeChunk(int page, byte[] data) {
        // Six-byte page write of a command byte, page number and exactly four data bytes; data
        // beyond the first four is ignored.
        byte[] command = new byte[6];
        command[0] = -94;
        command[1] = (byte) page;
        System.arraycopy(data, 0, command, 2, 4);
        transceiveWithRetry(command);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The return type lets callers write "throw rethrow(x)", so the compiler treats the call
        // site as ending the branch.
        throw (T) thrown;
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * The only way to build an instance; each call makes an independent object around the
         * given tunnel.
         */
        public final SramOperations create(NfcTunnel nfcTag) {
            return new SramOperations(nfcTag);
        }
    }

    /**
     * Byte offsets into the 8-byte register block read by readRegister and the matcher.
     */
    public enum RegisterAddress {
        NC_REG(0),
        SRAM_MIRROR_BLOCK(2),
        NS_REG(6);

        private final byte offset;

        RegisterAddress(int offset) {
            this.offset = (byte) offset;
        }

        public final byte getOffset() {
            return this.offset;
        }
    }

    public enum ValueCondition {
        NON_ZERO,
        ZERO;

        public final boolean matches(int value) {
            return this == NON_ZERO ? value != 0 : value == 0;
        }
    }

    private enum SramAccess {
        /**
         * Masks waited for in each phase of writeSram; RETRY_WRITE_OR_READ accepts either one
         * because after a failed write it is unknown whether the chip took the data.
         */
        WRITE(new Map[]{writeReadyState}, "writing to SRAM"),
        RETRY_WRITE_OR_READ(new Map[]{writeReadyState, readReadyState}, "writing to or reading from SRAM"),
        READ(new Map[]{readReadyState}, "reading from SRAM");

        private final Map<SessionRegister, ValueCondition>[] maps;
        private final String description;

        SramAccess(Map[] maps, String description) {
            this.maps = maps;
            this.description = description;
        }

        public final String getDescription() {
            return this.description;
        }

        public final Map<SessionRegister, ValueCondition>[] getMaps() {
            return this.maps;
        }
    }

    /**
     * Each flag is a bit mask applied to one register byte, e.g. RF_LOCKED is bit value 32 of the
     * NS_REG byte.
     */
    public enum SessionRegister {
        RF_LOCKED(RegisterAddress.NS_REG, 32),
        SRAM_RF_READY(RegisterAddress.NS_REG, 8),
        PTHRU_ON_OFF(RegisterAddress.NC_REG, 64),
        TRANSFER_DIR(RegisterAddress.NC_REG, 1);

        public static final Matcher matcher = new Matcher();
        private final RegisterAddress register;
        private final int bitMask;

        SessionRegister(RegisterAddress register, int bitMask) {
            this.register = register;
            this.bitMask = bitMask;
        }

        /**
         * Static bridges that let Matcher reach the private register field and matchesMasked.
         */
        public static final RegisterAddress access$getRegister$p(SessionRegister $this) {
            return $this.register;
        }

        public static final boolean access$matchesValue(SessionRegister $this, int value, ValueCondition condition) {
            return $this.matchesMasked(value, condition);
        }

        public static final class Matcher {
            private Matcher() {
            }

            // Returns the first mask whose conditions all hold; an empty mask always matches.
            public final Map<SessionRegister, ValueCondition> match(SramOperations operations, Map<SessionRegister, ? extends ValueCondition>... masksToMatch) throws TagIoException {
                // The registers are read once per call, and the masks are tested against that
                // single snapshot in the given order, so the earlier mask wins if several hold.
                // The result is null when none holds.
                byte[] rawRegisters = operations.readBlock(registerBlock);
                for (Map mask : masksToMatch) {
                    boolean matched = true;
                    if (!mask.isEmpty()) {
                        Iterator<?> it = mask.entrySet().iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            Map.Entry entry = (Map.Entry) it.next();
                            SessionRegister register = (SessionRegister) entry.getKey();
                            ValueCondition condition = (ValueCondition) entry.getValue();
                            // The register byte is sign-extended to int, but the masks are
                            // positive and at most 64, so the sign bits never affect the result.
                            // With an NS_REG byte of 40, RF_LOCKED gives 40 & 32 = 32 (non-zero)
                            // and SRAM_RF_READY gives 40 & 8 = 8 (non-zero).
                            if (!SessionRegister.access$matchesValue(register, rawRegisters[SessionRegister.access$getRegister$p(register).getOffset()], condition)) {
                                matched = false;
                                break;
                            }
                        }
                    }
                    if (matched) {
                        return mask;
                    }
                }
                return null;
            }
        }

        private final boolean matchesMasked(int value, ValueCondition condition) {
            // Only the flag's own bit is tested, so the other bits in the same register byte do
            // not affect the condition.
            return condition.matches(value & this.bitMask);
        }
    }
}
