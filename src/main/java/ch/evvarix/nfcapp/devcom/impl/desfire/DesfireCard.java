/*
 * Reads and writes a card's data file through a TagConnection, using short commands built with
 * ApduCommand and parsed by ApduResponse. Data moves in 47-byte pieces, each addressed by a
 * three-byte little-endian offset. The payload area starts at offset 8, and the first 8 bytes hold
 * the version read by readVersion. A failed response becomes an IOException carrying the status
 * byte, which the public read and write methods log and rethrow.
 */
package ch.evvarix.nfcapp.devcom.impl.desfire;

import ch.evvarix.nfcapp.devcom.impl.TagConnection;
import ch.evvarix.nfcapp.model.config.HexTriplet;
import ch.ergon.android.util.AppLog;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class DesfireCard {
    private static final AppLog.TaggedLogger LOG = new AppLog.TaggedLogger(DesfireCard.class);
    private final TagConnection reader;

    private static final byte[] TWO_BYTE_PREFIX = {(byte) 0xe0, (byte) 0xee};
    private static final byte[] THREE_BYTE_PREFIX = {(byte) 0x00, (byte) 0x08, (byte) 0x00};
    private static final byte[] APPLICATION_ID = {(byte) 0xFF, (byte) 0xEA, (byte) 0x42};

    public DesfireCard(TagConnection reader) {
        this.reader = reader;
    }

    public static byte[][] splitIntoChunks(byte[] data, int chunkLength) {
        // Uses ceiling division: 100 bytes in 47-byte chunks gives 3 chunks of 47, 47 and 6 bytes,
        // and empty data gives no chunks.
        int numChunks = (int) Math.ceil((double) data.length / chunkLength);
        byte[][] chunks = new byte[numChunks][];
        for (int i = 0; i < numChunks; i++) {
            int start = i * chunkLength;
            // Despite its name, end is the chunk length rather than an index: the number of
            // remaining bytes or chunkLength, whichever is smaller.
            int end = Math.min(data.length - start, chunkLength);
            byte[] chunk = new byte[end];
            System.arraycopy(data, start, chunk, 0, end);
            chunks[i] = chunk;
        }
        return chunks;
    }

    // Little-endian, lowest three bytes only
    private byte[] toThreeBytes(int input) {
        // For example, 55 becomes {55, 0, 0}, and bits above bit 23 are dropped.
        return new byte[]{(byte) (input >> 0), (byte) (input >> 8), (byte) (input >> 16)};
    }

    private byte[] readFile(byte fileNo, int start) throws IOException {
        // Command layout: instruction byte, file number, three-byte offset, then a three-byte
        // length of 47.
        ApduCommand command = ApduCommand.builder((byte) 0xBD)
                .addByte(fileNo)
                .addBytes(toThreeBytes(start))
                .addBytes(toThreeBytes(47))
                .build();
        ApduResponse response = transmit(command);
        if (response.isSuccess()) {
            return response.getData();
        } else {
            throw new IOException("apdu error: " + response.getStatus());
        }
    }

    private ApduResponse transmit(ApduCommand command) {
        byte[] result = reader.transceive(command.toBytes());
        return ApduResponse.fromResponse(result);
    }

    private void writeFile(byte fileNo, byte[] data, int start) throws IOException {
        ApduCommand command = ApduCommand.builder((byte) 0x3D)
                .addByte(fileNo)
                .addBytes(toThreeBytes(start))
                .addBytes(toThreeBytes(data.length))
                .addBytes(data)
                .build();
        ApduResponse response = transmit(command);
        if (!response.isSuccess()) {
            throw new IOException("apdu error: " + response.getStatus());
        }
    }

    public boolean isConnected() {
        return reader.isConnected();
    }

    public byte[] readAllData() throws IOException {
        try {
            byte[] data = new byte[2048];
            // Offsets run 8, 55, and so on up to 1982, so 43 reads of 47 bytes fill data[0..2021)
            // and leave the tail of the 2048-byte buffer at zero. Each read must return at least
            // 47 bytes, or arraycopy throws.
            for (int i = 8; i < 2001; i += 47) {
                byte[] res = readFile((byte) 1, i);
                System.arraycopy(res, 0, data, i - 8, 47);
            }
            return data;
        } catch (IOException e) {
            LOG.errorMessage("error reading from desfire card", e);
            throw e;
        }
    }

    public HexTriplet readVersion() throws IOException {
        try {
            byte[] header = new byte[8];
            byte[] res = readFile((byte) 1, 0);
            System.arraycopy(res, 0, header, 0, 8);
            // The big-endian ints at bytes 0 and 4 of the first read become the second and third
            // parts of the triplet; the first part is fixed at 2.
            ByteBuffer bb = ByteBuffer.wrap(res);
            int v1 = bb.getInt(0);
            int v2 = bb.getInt(4);
            return new HexTriplet(2, v1, v2);
        } catch (IOException e) {
            LOG.errorMessage("error reading from desfire card", e);
            throw e;
        }
    }

    public boolean selectApplication() {
        ApduCommand command = ApduCommand.builder((byte) 0x5A)
                .addBytes(APPLICATION_ID)
                .build();
        // Returns true only if the reply's first byte is classified as success.
        return transmit(command).isSuccess();
    }

    public void writeAllData(byte[] data) throws IOException {
        try {
            // Chunks go back to the same offsets readAllData uses, starting at 8 and stepping by
            // 47, so an image read from the card lines up when written back.
            byte[][] chunks = splitIntoChunks(data, 47);
            int offset = 8;
            for (int i = 0; i < chunks.length; i++) {
                writeFile((byte) 1, chunks[i], offset);
                offset += 47;
            }
        } catch (IOException e) {
            // The error is logged and rethrown, so callers see the failure.
            LOG.errorMessage("error writing to desfire card", e);
            throw e;
        }
    }
}
