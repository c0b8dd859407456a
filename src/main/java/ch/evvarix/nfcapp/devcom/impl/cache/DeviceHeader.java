/*
 * Validates a device's EEPROM header and describes the blocks that follow it. Companion.parse
 * picks the header version, checks the CRC in the header's last four bytes, and keeps the TLV
 * parser and version. createBlockHeader then turns each raw block header into a BlockHeader,
 * taking sizes and the CRC rule from that HeaderVersion. HeaderVersion holds the layout constants
 * for each version, and its Companion maps a version number to an entry or fails with IOException.
 */
package ch.evvarix.nfcapp.devcom.impl.cache;

import ch.evvarix.nfcapp.devcom.impl.Crc32Util;
import ch.evvarix.nfcapp.devcom.impl.TlvPages;
import ch.evvarix.nfcapp.devcom.impl.TlvParser;
import ch.evvarix.nfcapp.model.config.HexTriplet;
import ch.ergon.android.util.ByteUtils;

import com.google.common.primitives.Bytes;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

/**
 * A device header consists of the capability container (left out for version 5), the TLV header and a version-specific suffix.
 * The last 4 bytes hold a CRC over the whole header.
 */
public final class DeviceHeader {

    /**
     * Single instance of the private-constructor Companion, through which parse and computePadding
     * are reached.
     */
    public static final Companion Companion = new Companion();

    private final TlvParser tlvHeader;

    private static final int CRC_SIZE = 4;

    private final HeaderVersion header;

    private final int suffixLength;

    /**
     * Private: instances come only from Companion.parse, after its CRC check has run.
     */
    private DeviceHeader(@NotNull TlvParser tlvHeader, @NotNull HeaderVersion header, int suffixLength) {
        this.tlvHeader = tlvHeader;
        this.header = header;
        this.suffixLength = suffixLength;
    }

    @NotNull
    public BlockHeader createBlockHeader(int offset, @NotNull byte[] header) {
        int blockVersion = ByteUtils.bytesToInt(header, 0, 3);
        // The page-count width comes from crcOffset: 1 byte for version 4, 4 bytes otherwise. The
        // count sits in the header's last bytes and counts four-byte pages. Example, version 5: a
        // count of 10 gives 40 data bytes, and with the 8-byte header a block size of 48.
        int pageCountSize = this.header.getCrcOffset();
        int dataSize = ByteUtils.bytesToInt(header, header.length - pageCountSize, pageCountSize) * 4;
        // Only DHV_VERSION_7 is extended, so every other version always carries a CRC. For version
        // 7, a set bit of value 1 in header byte 3 means no CRC.
        HeaderVersion version = this.header;
        // the block carries a CRC unless the version's flag bit is set in the header
        boolean hasCrc = !version.isExtended() || (byte) (header[version.getHeaderOffset()] & version.getToggleValue()) != version.getToggleValue();
        // The version triplet puts the header version second and the block's own version, read
        // from the header's first three bytes, third; EepromBlock derives its addressing mode from
        // that second element.
        return new BlockHeader(this, offset, dataSize + getHeaderSize(), new HexTriplet(0, this.header.getNumber(), blockVersion), header, hasCrc);
    }

    /**
     * Header length in bytes: 4 for version 4, 8 for the others.
     */
    public int getHeaderSize() {
        return header.getBlockSize();
    }

    @NotNull
    public HeaderVersion getVersion() {
        return header;
    }

    public int getSuffixLength() {
        return suffixLength;
    }

    /**
     * Layout constants for each header version. The three-argument entries leave the extension
     * fields off, so only DHV_VERSION_7 is extended, toggle-enabled and marked hasCrc.
     */
    public enum HeaderVersion {

        DHV_VERSION_4(4, 4, 1),
        DHV_VERSION_5(5, 8, 4),
        DHV_VERSION_6(6, 8, 4),
        DHV_VERSION_7(7, 8, 4, true, 3, (byte) 1, true, 0, true);

        public static final Companion Companion = new Companion();

        private final int number;

        private final int blockSize;

        private final int crcOffset;

        private final boolean extended;

        private final int headerOffset;

        private final byte toggleValue;

        private final boolean toggleEnabled;

        private final int extraLength;

        private final boolean hasCrc;

        HeaderVersion(int number, int blockSize, int crcOffset, boolean extended, int headerOffset, byte toggleValue, boolean toggleEnabled, int extraLength, boolean hasCrc) {
            this.number = number;
            this.blockSize = blockSize;
            this.crcOffset = crcOffset;
            this.extended = extended;
            this.headerOffset = headerOffset;
            this.toggleValue = toggleValue;
            this.toggleEnabled = toggleEnabled;
            this.extraLength = extraLength;
            this.hasCrc = hasCrc;
        }

        HeaderVersion(int number, int blockSize, int crcOffset) {
            this(number, blockSize, crcOffset, false, 0, (byte) 0, false, 0, false);
        }

        public int getHeaderOffset() {
            return headerOffset;
        }

        public int getBlockSize() {
            return blockSize;
        }

        public int getCrcOffset() {
            return crcOffset;
        }

        public boolean isExtended() {
            return extended;
        }

        public int getNumber() {
            return number;
        }

        public boolean isToggleEnabled() {
            return toggleEnabled;
        }

        public byte getToggleValue() {
            return toggleValue;
        }

        public boolean hasCrc() {
            return hasCrc;
        }

        public static final class Companion {

            private Companion() {}

            /**
             * Linear scan for the entry with a matching number; any number outside 4 to 7 throws
             * IOException.
             */
            @NotNull
            public final HeaderVersion fromNumber(int number) throws IOException {
                Function1<HeaderVersion, Boolean> isMatch = (it) -> it.getNumber() == number;
                HeaderVersion version = null;
                HeaderVersion[] versions = values();
                for (HeaderVersion value : versions) {
                    if (version == null && isMatch.invoke(value)) {
                        version = value;
                        break;
                    }
                }

                if (version == null) {
                    throw new IOException("Unsupported device header version " + number);
                }

                return version;
            }

        }

    }

    @NotNull
    public TlvParser getTlvHeader() {
        return tlvHeader;
    }

    public static final class Companion {

        private Companion() {}

        @NotNull
        public final DeviceHeader parse(@NotNull byte[] capabilityContainer, @NotNull TlvParser tlvHeader, @NotNull byte[] headerSuffix) throws IOException {
            int version;
            // A present TLV configuration supplies the version through its page count; otherwise
            // the second suffix byte, read unsigned, does.
            TlvPages configuration = tlvHeader.getConfiguration();
            if (configuration != null) {
                version = configuration.getPageCount();
            } else {
                version = ByteUtils.toUnsignedInt(headerSuffix[1]);
            }

            HeaderVersion headerVersion = HeaderVersion.Companion.fromNumber(version);
            byte[] headerData = Bytes.concat(tlvHeader.getRawData(), headerSuffix);

            byte[] dataWithCrc;
            // Version 5 headers omit the capability container, so the CRC covers only TLV data
            // plus suffix; all other versions put the container in front.
            if (headerVersion == HeaderVersion.DHV_VERSION_5) {
                dataWithCrc = headerData;
            } else {
                dataWithCrc = Bytes.concat(capabilityContainer, headerData);
            }

            // The last four bytes hold the CRC; the checked range runs from index 0 to the byte
            // just before them.
            int crcOffset = dataWithCrc.length - CRC_SIZE;
            Crc32Util.checkCrc(dataWithCrc, crcOffset, 0, crcOffset - 1);
            // suffixLength receives the combined length of TLV data and suffix, not of the suffix
            // alone.
            return new DeviceHeader(tlvHeader, headerVersion, headerData.length);
        }

        /**
         * Determines how many bytes follow the TLV header so that the header ends on a four-byte boundary.
         *
         * @param tlvHeader TLV header parsed from the device's EEPROM.
         * @return The number of bytes following the TLV header
         */
        public final int computePadding(@NotNull TlvParser tlvHeader) {
            int size = tlvHeader.getRawData().length;
            int mtVersionInfo = tlvHeader.getConfiguration() != null ? 4 : 6;
            double fourByteAlignment = 4.0;
            // Rounds the TLV length plus 4 (with configuration) or 6 (without) up to a multiple of
            // four, so the result is never below that 4 or 6. Example: 13 TLV bytes with
            // configuration give 17, rounded to 20, so 7 bytes follow.
            return (int) (Math.ceil((mtVersionInfo + size) / fourByteAlignment) * fourByteAlignment) - size;
        }

    }

}
