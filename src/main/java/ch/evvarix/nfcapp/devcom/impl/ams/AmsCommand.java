package ch.evvarix.nfcapp.devcom.impl.ams;

import ch.evvarix.nfcapp.devcom.impl.TagConnection;
import ch.evvarix.nfcapp.devcom.impl.TagIoException;
import ch.evvarix.nfcapp.devcom.impl.TagNotConnectedException;
import ch.ergon.android.util.AppLog;

import com.google.common.base.MoreObjects;
import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;

/**
 * Class that encapsulates all details of an AMS command. All raw commands of the AMS protocol should stay inside this class.
 *
 */
public final class AmsCommand {

    /**
     * Prints each byte as two hex digits separated by spaces, e.g. a read of page 5 shows "30 05".
     */
    private static final BaseEncoding hexCodec = BaseEncoding.base16().withSeparator(" ", 2);
    private static final AppLog.TaggedLogger log = new AppLog.TaggedLogger(AmsCommand.class);
    public static final Factory FACTORY = new Factory();
    private final byte[] instructionBytes;

    /**
     * Private constructor, for use by factory methods only.
     */
    private AmsCommand(ByteBuffer bb) {
        // The buffer comes from allocate() with exactly the command length, so the whole backing
        // array is sent; unfilled bytes would go out as zero.
        this.instructionBytes = bb.array();
    }

    /**
     * Send request to tag and receive response.
     * Handles errors on tag transceive level and closes the tag to prevent any subsequent request.
     * @param tag tag connection
     * @return response byte array
     * @throws TagNotConnectedException in case of the connection to NFC tag has been lost
     */
    public byte[] transceive(TagConnection tag) throws TagIoException {
        try {
            return tag.transceive(instructionBytes);
        } catch (final Exception exception) {
            if (exception instanceof TagNotConnectedException) {
                log.debug("Closing NFC tag instance to suppress further transceive operations on hardware tag");
                // The tag is closed before rethrowing so that no later command on this connection
                // reaches the hardware.
                tag.close();
            }
            // The original exception is rethrown so callers still see the lost connection.
            throw exception;
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).addValue(hexCodec.encode(instructionBytes)).toString();
    }

    /**
     * Factory for commands (supplies only command instances with allowed content).
     */
    public static final class Factory {

        /**
         * Build a command to read the flash memory on a device starting from a given page.
         * @param page the page number to read, see AMS specification for details
         * @return the command to send to the device
         */
        public AmsCommand readCommand(byte page) {
            // two byte header: read request opcode followed by the page number
            final ByteBuffer readBuffer = ByteBuffer.allocate(2);
            readBuffer.put((byte) 48);
            // Pages above 127 are passed as negative bytes, e.g. page 200 as (byte) 200, which is
            // -56.
            readBuffer.put(page);
            return new AmsCommand(readBuffer);
        }

        /**
         * Build a command to write four bytes into the flash memory on the device.
         * Note: the number of data bytes for a write operation is limited to 4 bytes.
         * @param page the page number to write, see AMS specification for details
         * @param offset the offset of the first data byte to write inside {@code bytes}
         * @param bytes the data to write
         * @return the command to send to the device
         */
        public AmsCommand writeCommand(byte page, int offset, byte[] bytes) {
            // two byte header (write request opcode, page number) followed by four data bytes
            final ByteBuffer writeBuffer = ByteBuffer.allocate(6);
            writeBuffer.put((byte) -94);
            writeBuffer.put(page);
            // Always copies exactly four bytes, e.g. offset 8 sends bytes[8] to bytes[11]. Throws
            // IndexOutOfBoundsException if fewer than four remain after offset.
            writeBuffer.put(bytes, offset, 4);
            return new AmsCommand(writeBuffer);
        }

    }


}
