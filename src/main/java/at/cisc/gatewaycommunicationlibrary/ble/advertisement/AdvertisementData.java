package at.cisc.gatewaycommunicationlibrary.ble.advertisement;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * An object to store and enable the convenient retrieval of data from a Bluetooth device's
 * advertisement.
 *
 **/
public class AdvertisementData {

    /**
     * The key for the LOCAL NAME.
     */
    public static final String AdvertisementDataLocalNameKey = "AdvertisementDataLocalNameKey";
    /**
     * The AdvertisementData Manufacturer Data Key.
     */
    public static final String AdvertisementDataManufacturerDataKey = "AdvertisementDataManufacturerDataKey";
    /**
     * The AdvertisementData Service UUIDs Key.
     */
    public static final String AdvertisementDataServiceUUIDsKey = "AdvertisementDataServiceUUIDsKey";

    /**
     * The {@link HashMap} containing the advertisement data values.
     */
    private final HashMap<String, Object> values = new HashMap<>();

    /**
     * Constructor.
     */
    private AdvertisementData() {
    }

    /**
     * <p>Parses a Bluetooth device's advertised data for important values and stores them in a
     * new {@link AdvertisementData} object.</p>
     *
     * @param advertisedData The Bluetooth device's advertised data byte stream.
     * @return A populated {@link AdvertisementData} object.
     */
    public static AdvertisementData parse(byte[] advertisedData) {
        // Records are laid out as [length][type][value], and length counts the type byte plus the
        // value. For example 05 09 41 42 43 44 is one record: length 5, type 0x09, four value
        // bytes. The loop runs only while at least 3 bytes remain, so a trailing record with an
        // empty value is never read.
        AdvertisementData data = new AdvertisementData();
        byte[] manufacturerData = new byte[0];
        String localName = "";
        List<byte[]> servicesData = new ArrayList<>();
        List<UUID> servicesUuids = new ArrayList<>();

        byte[] servicesUuidsData = null;

        // First byte is length of record. Second byte is type.
        for (int i = 0; i < advertisedData.length - 2; ) {

            // Record Length.
            int recordLength = advertisedData[i++] & 0xFF;

            // If trailing data is 0, this is as far as we go.
            if (recordLength == 0) {
                // A zero length marks padding; all bytes after it are ignored.
                break;
            }

            // Record type.
            int recordType = advertisedData[i++];

            // Get true value length.
            int valueLength = recordLength - 1;

            // A record that runs past the end of the data ends parsing.
            if (valueLength > advertisedData.length - i) {
                // Values parsed from earlier records are kept; only this record and the rest are
                // dropped.
                break;
            }

            // recordType comes from a sign-extended byte, so 0xFF reads as -1. The (byte) 0xFF
            // case label is also -1, which is why it matches.
            switch (recordType) {

                // Complete local name, decoded as UTF-8. A later 0x09 record replaces an earlier
                // one.
                case 0x09: {
                    byte[] byteString = new byte[valueLength];
                    for (int j = 0; j < valueLength; ++j) {
                        byteString[j] = advertisedData[i++];
                    }
                    localName = new String(byteString, Charset.forName("UTF-8"));
                    break;
                }

                // Manufacturer specific data.
                case (byte) 0xFF: {
                    // Stored as sent, with nothing stripped; a later record of this type replaces
                    // an earlier one.
                    manufacturerData = new byte[valueLength];
                    for (int j = 0; j < valueLength; ++j) {
                        manufacturerData[j] = advertisedData[i++];
                    }
                    break;
                }

                // Complete/Incomplete Service uuids (128 bit)
                case 0x06:
                case 0x07:
                    // Service UUIDs from several 0x06/0x07 records accumulate in servicesData.
                    // Because j restarts at 0, each record starts a new 16-byte buffer.
                    for (int j = 0; j < valueLength; j++) {

                        // A value that is not a multiple of 16 leaves the last buffer zero-padded.
                        // For example, 20 bytes give one full UUID plus one with 4 bytes followed
                        // by 12 zeros.
                        if (j % 16 == 0) {
                            servicesUuidsData = new byte[16]; // 128 bit
                            servicesData.add(servicesUuidsData);
                        }

                        servicesUuidsData[j % 16] = advertisedData[i++];
                    }
                    break;

                // Other records are skipped.
                default: {
                    i += valueLength;
                    break;
                }
            }
        }

        //convert buffered 128 bit service data to UUIDs
        for (byte[] serviceData : servicesData) {
            // ByteBuffer reads big-endian, so the first buffered byte becomes the most significant
            // byte of the UUID.
            servicesUuids.add(UuidReader.fromBytes(serviceData));
        }

        // All three keys are always present; with no matching records they hold an empty array, an
        // empty list or an empty string rather than null.
        data.values.put(AdvertisementDataManufacturerDataKey, manufacturerData);
        data.values.put(AdvertisementDataServiceUUIDsKey, servicesUuids);
        data.values.put(AdvertisementDataLocalNameKey, localName);

        return data;
    }

    /**
     * Returns null for keys other than the three constants. Callers cast the result to byte[],
     * List<UUID> or String.
     */
    public Object get(String key) {
        return values.get(key);
    }

    static class UuidReader {

        /**
         * Reads a 128 bit UUID from 16 bytes of data.
         *
         * @param bytes
         * @return returns 128 bit UUID
         */
        public static UUID fromBytes(byte[] bytes) {

            // Needs at least 16 bytes; fewer throw BufferUnderflowException.
            ByteBuffer buf = ByteBuffer.wrap(bytes);

            return new UUID(buf.getLong(), buf.getLong());

        }
    }
}
