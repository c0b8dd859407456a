/*
 * Splits a byte range of the tag's EEPROM into NxpBlock pieces, each lying in one sector. A piece
 * is either a run of whole 4-byte pages or a partial piece within one page. split walks the range
 * from an address counted from SECTOR_0, moving into later sectors as the address passes each
 * sector's size, and asks createBlock for the largest allowed piece at each step. createBlock
 * makes a partial head up to the next page boundary, trims lengths to whole pages, caps them at
 * 200 bytes and stops at the sector end; leftover bytes become later blocks.
 */
package ch.evvarix.nfcapp.devcom.impl.cache;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NxpBlockSplitter {

    public static final Companion COMPANION = new Companion(null);

    public static final class NxpBlock {
        private final EepromSector sector;
        private final int numBytes;
        private final int startPage;
        private final int offsetInPage;
        private final boolean isPartialBlock;
        private final int endPage;

        /**
         * Pages are 4 bytes and counted across sectors via the page offset: address 8 with 16
         * bytes and offset 0 gives pages 2..5 at offset 0; a partial block starts and ends on one
         * page.
         */
        public NxpBlock(EepromSector sector, int address, int numBytes) {
            this.sector = sector;
            this.numBytes = numBytes;
            this.startPage = (address / 4) + (sector.getPageOffset() / 4);
            this.offsetInPage = address % 4;
            this.isPartialBlock = numBytes < 4;
            this.endPage = isPartialBlock ? startPage : startPage + numBytes / 4 - 1;
        }

        public final int getEndPage() {
            return endPage;
        }

        public final int getNumBytes() {
            return numBytes;
        }

        public final int getOffsetInPage() {
            return offsetInPage;
        }

        public final EepromSector getSector() {
            return sector;
        }

        public final int getStartPage() {
            return startPage;
        }

        public final boolean isPartial() {
            return isPartialBlock;
        }

        @Override
        public String toString() {
            return "NxpBlock(sector=" + sector + ", numBytes=" + numBytes + ", startPage=" + startPage + ", offsetInPage=" + offsetInPage + ", isPartialBlock=" + isPartialBlock + ", endPage=" + endPage + ')';
        }
    }

    private boolean exceedsSector(EepromSector sector, int address, int numBytes) {
        return address + numBytes > sector.getSize();
    }

    private boolean isPartialStart(int address, int numBytes) {
        return address % 4 != 0 || numBytes < 4;
    }

    private boolean needsSplit(int numBytes) {
        return numBytes > 4 && numBytes % 4 != 0;
    }

    private NxpBlock createBlock(EepromSector sector, int address, int numBytes) {
        if (isPartialStart(address, numBytes)) {
            // Takes only the bytes up to the page boundary, e.g. address 6 with 10 bytes gives a
            // 2-byte block.
            int blockSize = Math.min(numBytes, 4 - address % 4);
            return new NxpBlock(sector, address, blockSize);
        }

        if (needsSplit(numBytes)) {
            // Holds the remainder, not an aligned size: 10 bytes at an aligned address become 8,
            // and the last 2 become a partial block on the next call.
            int alignedSize = numBytes % 4;
            return createBlock(sector, address, numBytes - alignedSize);
        }

        int adjustedSize = Math.min(numBytes, 200);
        if (exceedsSector(sector, address, adjustedSize)) {
            // Cuts the block at the sector end; split then moves on to the next sector.
            int remainingBytes = sector.getSize() - address;
            return new NxpBlock(sector, address, remainingBytes);
        }

        return new NxpBlock(sector, address, adjustedSize);
    }

    public final List<NxpBlock> split(int startAddress, int totalBytes) {
        List<NxpBlock> blocks = new ArrayList<>();

        int remainingBytes = totalBytes;
        int currentAddress = startAddress;
        EepromSector currentSector = EepromSector.SECTOR_0;

        while (remainingBytes > 0) {
            // A loop, not an if, so a start address can skip several whole sectors.
            while (currentAddress >= currentSector.getSize()) {
                currentAddress -= currentSector.getSize();
                currentSector = currentSector.nextSector();
            }

            // Example: start 6 with 13 bytes yields 2 bytes at 6, 8 at 8 and 3 at 16; a total of
            // zero or less yields an empty list.
            NxpBlock block = createBlock(currentSector, currentAddress, remainingBytes);

            currentAddress += block.getNumBytes();
            remainingBytes -= block.getNumBytes();

            blocks.add(block);
        }

        return blocks;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
