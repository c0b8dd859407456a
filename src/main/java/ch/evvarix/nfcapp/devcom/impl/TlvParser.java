package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.devcom.impl.cache.SramOperations;
import ch.ergon.android.util.ByteUtils;
import ch.ergon.android.util.AppLog.TaggedLogger;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parser that converts TLV raw data to a structure.
 * <p>
 * TLVs are added one by one until the terminal byte is added; afterwards {@link #getRawData()}
 * returns the full TLV raw data.
 */
public final class TlvParser {
    public static final Companion Companion = new Companion(null);

    private static final TaggedLogger log = new TaggedLogger(TlvParser.class);

    /**
     * Only these types are accepted; 0xFE is the terminator and is handled before this list is
     * checked.
     */
    private static final List<Byte> KNOWN_TYPES = CollectionsKt.listOf(
            (byte) 0x01,
            (byte) 0xFD,
            (byte) 0x03
    );

    /**
     * Keeps insertion order; a repeated type replaces the earlier entry here, while the raw stream
     * keeps both.
     */
    private final Map<Byte, byte[]> tlvsByType = new LinkedHashMap<>();
    private final ByteArrayOutputStream rawDataStream = new ByteArrayOutputStream();

    /**
     * Stays empty until the terminator arrives; isTerminated reads its last byte.
     */
    private byte[] rawData = new byte[0];
    private TlvPages configuration;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Creates a parser which parses all page contents and converts them to a TLV structure.
         *
         * @param operations memory operations to access the raw memory data
         * @return parser with built up raw data and TLV structure
         * @throws IOException if not all TLVs can be parsed
         */
        public final TlvParser parse(SramOperations operations) throws IOException {
            TlvParser parser = new TlvParser();
            int address = 0;
            while (!parser.isTerminated()) {
                // Reads type and length first; on the terminator the address is not advanced
                // because the loop ends.
                byte[] buffer = operations.readMemory(address, 2);
                if (buffer[0] == (byte) 0xFE) {
                    parser.addTlv(buffer);
                } else {
                    // E.g. bytes 01 03 read 5 bytes here and move the next TLV 5 bytes on. The
                    // length byte is read unsigned, so 0x80 and above give lengths up to 255.
                    int length = (buffer[1] & 0xFF) + 2;
                    parser.addTlv(operations.readMemory(address, length));
                    address += length;
                }
            }
            return parser;
        }
    }

    public void addTlv(byte[] raw) throws IOException {
        if (!(raw.length != 0)) {
            throw new IllegalArgumentException("TLV must not be empty".toString());
        }
        if (!(!isTerminated())) {
            throw new IllegalStateException("Additional TLVs must not be added after TLV terminal byte.".toString());
        }
        byte type = raw[0];
        // The terminator may arrive as a single byte; any bytes after it in raw are ignored.
        if (type == (byte) 0xFE) {
            log.debug("Found TLV terminal byte 0x" + ByteUtils.byteToHex((byte) 0xFE));
            finish();
            return;
        }
        if (!(raw.length >= 2)) {
            String it = "TLV raw data is too short (" + raw.length + " bytes)";
            throw new IllegalArgumentException(it.toString());
        }
        int length = raw[1] & 0xFF;
        if (!(raw.length == 2 + length)) {
            String it =
                    "Raw data length " + raw.length + " for TLV with type 0x" + ByteUtils.byteToHex(type) + " does not match expected length (" + length + " + 2 bytes for type and value)";
            throw new IllegalArgumentException(it.toString());
        }

        // Type 0x00 is reported as uninitialized EEPROM; any other unknown type throws
        // TagIoException.
        if (!KNOWN_TYPES.contains(type)) {
            if (type == (byte) 0x00) {
                throw new FormattedArgumentException("Device has uninitialized EEPROM. Unsupported TLV type 0x" + ByteUtils.byteToHex(type));
            }
            throw new TagIoException("Unsupported TLV type 0x" + ByteUtils.byteToHex(type));
        }

        rawDataStream.write(raw);
        tlvsByType.put(type, raw);
        log.debug("Found TLV with type 0x" + ByteUtils.byteToHex(type) + " and length 0x" + ByteUtils.byteToHex((byte) length));
    }

    public TlvPages getConfiguration() {
        return configuration;
    }

    public byte[] getRawData() {
        return rawData;
    }

    private void finish() throws IOException {
        // Appending 0xFE makes rawData end with the terminator, so isTerminated is true from here
        // on.
        rawDataStream.write(new byte[]{(byte) 0xFE});
        byte[] byteArray = rawDataStream.toByteArray();
        Intrinsics.checkNotNullExpressionValue(byteArray, "rawDataStream.toByteArray()");
        this.rawData = byteArray;
        updateConfiguration();
    }

    public boolean isTerminated() {
        Byte lastOrNull = ArraysKt.lastOrNull(rawData);
        return lastOrNull != null && lastOrNull == (byte) 0xFE;
    }

    private void updateConfiguration() throws TagIoException {
        // configuration stays null when no 0xFD TLV was added.
        byte[] bytes = tlvsByType.get((byte) 0xFD);
        if (bytes != null) {
            this.configuration = new TlvPages(bytes);
        }
    }
}
