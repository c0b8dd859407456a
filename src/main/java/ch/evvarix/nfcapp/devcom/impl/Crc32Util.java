package ch.evvarix.nfcapp.devcom.impl;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import kotlin.jvm.JvmStatic;

public final class Crc32Util {

    public static final Crc32Util INSTANCE = new Crc32Util();

    /**
     * Four 0xff bytes. The getter hands out this same shared array.
     */
    private static final byte[] erasedCrc = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};

    private Crc32Util() {
    }

    /**
     * Write the CRC of the given range of rawBytes into its location in the raw data.
     * @param rawBytes The raw data.
     * @param crcRelPos The index (absolute) into rawBytes at which the CRC sits.
     * @param relPosStart The absolute index from which we start the CRC calculation.
     * @param relPosEnd The absolute index of the last byte that will be examined in the CRC calculation.
     */
    @JvmStatic
    public static final void writeCrc(byte[] rawBytes, int crcRelPos, int relPosStart, int relPosEnd) {
        int lengthToExamine = relPosEnd - relPosStart + 1;
        int crcValue = computeCrc(rawBytes, relPosStart, lengthToExamine);
        ByteBuffer.wrap(rawBytes, crcRelPos, 4).putInt(crcValue);
    }

    @JvmStatic
    public static final int computeCrc(byte[] rawBytes, int relPosStart, int lengthToExamine) {
        CRC32 crc32 = new CRC32();
        crc32.update(rawBytes, relPosStart, lengthToExamine);
        // The cast keeps the low 32 bits of the unsigned CRC value.
        return (int) crc32.getValue();
    }

    @JvmStatic
    public static final void checkCrc(byte[] rawBytes, int crcRelPos, int relPosStart, int relPosEnd) {
        int lengthToExamine = relPosEnd - relPosStart + 1;
        int expectedValue = computeCrc(rawBytes, relPosStart, lengthToExamine);
        int actualValue = ByteBuffer.wrap(rawBytes, crcRelPos, 4).getInt();
        if (expectedValue != actualValue) {
            throw sneakyThrow(new EepromCrcException(rawBytes, Integer.toHexString(expectedValue), Integer.toHexString(actualValue)));
        }
    }

    public final byte[] getErasedCrc() {
        return erasedCrc;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
