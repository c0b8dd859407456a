/*
 * Defines the operations each device-memory backend provides, plus a shared writer that turns an
 * old/new pair of byte images into block writes. planBlocks walks the new image in fixed chunks,
 * keeps only the chunks whose bytes differ from the old image and addresses each one by block
 * number. writeEeprom logs the range and passes that list to the BLE peripheral in one
 * writeDataBlocks call. The writer has no fields, so the single INSTANCE can be shared by all
 * callers.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.WriteBlock;

import ch.evvarix.nfcapp.devcom.impl.ConnectionState;
import ch.evvarix.nfcapp.devcom.impl.MpOperation;
import ch.evvarix.nfcapp.model.eeprom.EepromData;
import ch.ergon.android.util.AppLog;
import ch.ergon.android.util.ByteUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public interface EepromAccess {
    /**
     * Single shared writer, reachable by implementers as WRITER.
     */
    EepromAccess.EepromWriter WRITER = EepromAccess.EepromWriter.INSTANCE;

    boolean isEepromPresent();

    void disconnect();

    void writeEeprom(EepromDataRange dataRange, byte[] oldDeviceData, byte[] newDeviceData);

    EepromData readEeprom(EepromDataRange range) throws IOException;
    short getTunnelStatusCode(ConnectionState connectionState);
    byte[] sendMpCommand(MpOperation operation, byte... args);


    public static final class EepromWriter {
        static final EepromAccess.EepromWriter INSTANCE;

        private EepromWriter() {
        }

        // Only chunks that differ from the old data are turned into write blocks.
        public final List<WriteBlock> planBlocks(EepromDataRange dataRange, byte[] oldDeviceData, byte[] newDeviceData, AppLog.TaggedLogger log, int blockSize, int chunkSize) {
            List<WriteBlock> blocks = new ArrayList<>();

            int offset = 0;
            int nextOffset;
            // Empty new data yields an empty list, so the peripheral is asked to write no blocks.
            for(int length = newDeviceData.length; offset < length; offset = nextOffset) {
                nextOffset = offset + chunkSize;
                int end = Math.min(nextOffset, newDeviceData.length);
                if (!ByteUtils.rangeEquals(oldDeviceData, newDeviceData, offset, chunkSize)) {
                    byte[] chunk = Arrays.copyOfRange(newDeviceData, offset, end);
                    // Block numbers come from the absolute address: start 64 plus offset 32, with
                    // block size 4, gives block 24. The last chunk may be shorter than chunkSize;
                    // for example, 80 bytes in 32-byte chunks yields 32, 32 and 16 bytes.
                    WriteBlock block = new WriteBlock(chunk, (dataRange.getStartAddress() + offset) / blockSize);
                    log.debug("%d bytes at block %d have changed and will be written", chunk.length, (dataRange.getStartAddress() + offset) / blockSize);
                    blocks.add(block);
                }
            }

            return blocks;
        }



        public final void writeEepromDefaultBlock(BLEPeripheral blePeripheral, EepromDataRange dataRange, byte[] oldDeviceData, byte[] newDeviceData, AppLog.TaggedLogger log, int blockSize) {
            // Same as writeEeprom with a chunk size of 32, the value BleEepromAccess also passes.
            this.writeEeprom(blePeripheral, dataRange, oldDeviceData, newDeviceData, log, blockSize, 32);
        }

        public final void writeEeprom(BLEPeripheral blePeripheral, EepromDataRange dataRange, byte[] oldDeviceData, byte[] newDeviceData, AppLog.TaggedLogger log, int blockSize, int chunkSize) {
            int startBlock = dataRange.getStartAddress() / blockSize;
            // The logged count is the total length divided by the block size, not the number of
            // changed blocks actually sent.
            log.debug("Writing data to EEPROM (%d blocks starting at block 0x%02X)", newDeviceData.length / blockSize, startBlock);
            // All blocks are planned first, then sent in a single call, so nothing reaches the
            // peripheral until the whole comparison is done.
            blePeripheral.writeDataBlocks(this.planBlocks(dataRange, oldDeviceData, newDeviceData, log, blockSize, chunkSize));
        }

        static {
            EepromAccess.EepromWriter writer = new EepromAccess.EepromWriter();
            INSTANCE = writer;
        }
    }
}
