/*
 * Builds the byte frames for commands sent to the gateway. Every frame starts with a one-byte
 * prefix, 0x07 or 0x0A, then a big-endian two-byte command code, and some commands append data
 * after that three-byte header. Each constant overrides toBytes for the bare header, and only
 * constants that override one of the four variant methods accept extra data; a variant a constant
 * does not override throws UnsupportedOperationException. Every method allocates a new ByteBuffer
 * sized to the frame, fills it in order and returns its backing array, so no state is shared
 * between calls.
 */
package at.cisc.gatewaycommunicationlibrary.ble;

import at.cisc.gatewaycommunicationlibrary.acl.WriteBlock;

import java.nio.ByteBuffer;
import java.util.List;

public enum GatewayCommand {
    REQUEST_NFC_TAG_TYPE {
        @Override
        public byte[] toBytes() {
            // Three bytes hold the prefix plus the short code; this constant yields 07 01 00
            // because putShort writes the high byte first.
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x07);
            buffer.putShort((short)0x100);
            return buffer.array();}},
    REQUEST_NFC_TAG_UID {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x07);
            buffer.putShort((short)0x101);
            return buffer.array();}},
    REQUEST_GATEWAY_ID {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x07);
            buffer.putShort((short)0x200);
            return buffer.array();}},
    /**
     * Shares code 0x200 with REQUEST_GATEWAY_ID; only the prefix byte, 0x0A here instead of 0x07,
     * tells the two frames apart.
     */
    WRITE_GATEWAY_NAME {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x0A);
            buffer.putShort((short)0x200);
            return buffer.array();}
        @Override
        public byte[] toBytesWithPayload(byte[] payload) {
            // The frame is the header followed by the payload as given: a 10-byte name gives a
            // 13-byte frame, an empty payload gives the bare header, and a null payload throws
            // NullPointerException at payload.length.
            ByteBuffer buffer = ByteBuffer.allocate(3 + payload.length);
            buffer.put((byte)0x0A);
            buffer.putShort((short)0x200);
            buffer.put(payload);
            return buffer.array();}
    },
    BECKON_FUNCTION {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x0A);
            buffer.putShort((short)0x300);
            return buffer.array();}},
    WRITE_GATEWAY_FIRMWARE {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x0A);
            buffer.putShort((short)0x400);
            return buffer.array();}
        @Override
        public byte[] toBytesWithPayload(byte[] payload) {
            // Same layout as the gateway-name frame, with code 0x400 and a buffer that grows with
            // the payload.
            ByteBuffer buffer = ByteBuffer.allocate(3 + payload.length);
            buffer.put((byte)0x0A);
            buffer.putShort((short)0x400);
            buffer.put(payload);
            return buffer.array();}
    },
    WRITE_ENABLE_NFC {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x0A);
            buffer.putShort((short)0x1FE);
            return buffer.array();}
    },
    WRITE_DISABLE_NFC {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x0A);
            buffer.putShort((short)0x1FF);
            return buffer.array();}
    },
    WRITE_LED_PATTERN {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x0A);
            buffer.putShort((short)0x401);
            return buffer.array();}
        @Override
        public byte[] toBytesWithPayload(byte[] payload) {
            // Fixed four-byte buffer, so the payload must be at most one byte: one byte fills the
            // last slot, an empty payload leaves it zero, and anything longer makes put throw
            // BufferOverflowException.
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.put((byte)0x0A);
            buffer.putShort((short)0x401);
            buffer.put(payload);
            return buffer.array();}
    },
    WRITE_CERTIFICATION_NFC {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x0A);
            // 0x1f02 fits in a signed short, so the frame is 0A 1F 02.
            buffer.putShort((short)0x1f02);
            return buffer.array();}
    },
    WRITE_CERTIFICATION_BLE {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x0A);
            buffer.putShort((short)0x1f03);
            return buffer.array();}
    },
    READ_EEPROM_BLOCKS {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x07);
            buffer.putShort((short)0x102);
            return buffer.array();}
        @Override
        public byte[] toBytesWithRange(short start, short end) {
            // Seven bytes: header, then start and end as big-endian shorts; start 0x0010 and end
            // 0x0020 give 07 01 02 00 10 00 20. Neither value is checked against the other.
            ByteBuffer bb1 = ByteBuffer.allocate(7);
            bb1.put((byte)0x07);
            bb1.putShort((short)0x102);
            bb1.putShort(start);
            bb1.putShort(end);
            return bb1.array();
        }
    },
    /**
     * Same code 0x102 as READ_EEPROM_BLOCKS; only the 0x0A prefix differs.
     */
    WRITE_EEPROM_BLOCKS {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x0A);
            buffer.putShort((short)0x102);
            return buffer.array();}

        @Override
        public byte[] toBytesWithWriteBlocks(List<WriteBlock> writeBlocks) {
            // A first pass sums the frame size so the buffer is exact; each block takes a two-byte
            // address, a two-byte length and its data. Blocks of 4 and 8 bytes give
            // (4+4)+(4+8)=20, plus the 3-byte header, 23 bytes. An empty list yields just the
            // header.
            int bufferSize = 0;
            for(WriteBlock block : writeBlocks) {
                bufferSize += 4 + block.getData().length;
            }

            ByteBuffer bb1 = ByteBuffer.allocate(bufferSize + 3);
            bb1.put((byte)0x0A);
            bb1.putShort((short)0x102);
            // The second pass writes blocks in list order. Address and length are narrowed to
            // short, keeping only their low 16 bits, so a data length above 32767 is written as a
            // negative value.
            for(WriteBlock block : writeBlocks){
                bb1.putShort((short)block.getBlockAddress());
                bb1.putShort((short)block.getData().length);
                bb1.put(block.getData());
            }
            return bb1.array();}
    },
    READ_FULL_EEPROM_BLOCKS {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x07);
            buffer.putShort((short)0x109);
            return buffer.array();}

        @Override
        public byte[] toBytesWithRange(short start, short end) {
            ByteBuffer bb1 = ByteBuffer.allocate(7);
            bb1.put((byte)0x07);
            bb1.putShort((short)0x109);
            bb1.putShort(start);
            bb1.putShort(end);
            return bb1.array();
        }
    },
    WRITE_FULL_EEPROM_BLOCKS {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x0A);
            buffer.putShort((short)0x109);
            return buffer.array();}

        @Override
        public byte[] toBytesWithWriteBlocks(List<WriteBlock> writeBlocks) {
            int bufferSize = 0;
            for(WriteBlock block : writeBlocks) {
                bufferSize += 4 + block.getData().length;
            }

            ByteBuffer bb1 = ByteBuffer.allocate(bufferSize + 3);
            bb1.put((byte)0x0A);
            bb1.putShort((short)0x109);
            for(WriteBlock block : writeBlocks){
                bb1.putShort((short)block.getBlockAddress());
                bb1.putShort((short)block.getData().length);
                bb1.put(block.getData());
            }
            return bb1.array();}
    },
    INVOKE_MP_COMMANDS {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x0A);
            buffer.putShort((short)0x103);
            return buffer.array();}

        @Override
        public byte[] toBytesWithPayloads(List<byte[]> payloads, short eepromAddr) {
            // Each payload becomes a record of eepromAddr, its length as a short, then its bytes,
            // so every record repeats the same address. Payloads of 5 and 3 bytes with address
            // 0x0040 give 3 + 9 + 7 = 19 bytes: 0A 01 03, then 00 40 00 05 and five bytes, then 00
            // 40 00 03 and three bytes.
            int bufferSize = 0;
            for(byte[] arr : payloads)
                bufferSize += 4 + arr.length;

            ByteBuffer bb1 = ByteBuffer.allocate(bufferSize + 3);
            bb1.put((byte)0x0A);
            bb1.putShort((short)0x103);

            for(byte[] arr : payloads) {
                bb1.putShort(eepromAddr);
                bb1.putShort((short) arr.length);
                bb1.put(arr);
            }
            return bb1.array();}
    },
    WRITE_LED_ACTION {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x0A);
            buffer.putShort((short)0x402);
            return buffer.array();}
        @Override
        public byte[] toBytesWithPayload(byte[] payload) {
            ByteBuffer buffer = ByteBuffer.allocate(3 + payload.length);
            buffer.put((byte)0x0A);
            buffer.putShort((short)0x402);
            buffer.put(payload);
            return buffer.array();}
    },
    READ_DDV_FROM_EEPROM {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x07);
            buffer.putShort((short)0x104);
            return buffer.array();
        }
    },
    READ_DDV_FROM_MP_TUNNEL {
        @Override
        public byte[] toBytes() {
            // There is no bare form; this command is only built through toBytesWithPayload, which
            // puts code 0x105 after a 0x07 prefix.
            throw new UnsupportedOperationException();}
        @Override
        public byte[] toBytesWithPayload(byte[] payload) {
            ByteBuffer buffer = ByteBuffer.allocate(3 + payload.length);
            buffer.put((byte)0x07);
            buffer.putShort((short)0x105);
            buffer.put(payload);
            return buffer.array();}
    },
    TEST_MP_TUNNEL_STATE {
        @Override
        public byte[] toBytes() {
            // As with READ_DDV_FROM_MP_TUNNEL, only the payload form exists, here with code 0x107.
            throw new UnsupportedOperationException();}
        @Override
        public byte[] toBytesWithPayload(byte[] payload) {
            ByteBuffer buffer = ByteBuffer.allocate(3 + payload.length);
            buffer.put((byte)0x07);
            buffer.putShort((short)0x107);
            buffer.put(payload);
            return buffer.array();}
    },
    QUERY_NFC_PROTOCOL_VERSION {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x07);
            buffer.putShort((short)0x106);
            return buffer.array();}
    },
    INIT_NFC_COMMUNICATION {
        @Override
        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte)0x0A);
            buffer.putShort((short)0x108);
            return buffer.array();}
    };


    /**
     * Returns the three-byte header frame; every constant overrides it, and two of them throw
     * UnsupportedOperationException instead.
     */
    public abstract byte[] toBytes();

    /**
     * Overridden by WRITE_GATEWAY_NAME, WRITE_GATEWAY_FIRMWARE, WRITE_LED_PATTERN,
     * WRITE_LED_ACTION, READ_DDV_FROM_MP_TUNNEL and TEST_MP_TUNNEL_STATE.
     */
    public byte[] toBytesWithPayload(byte[] payload) {
        throw new UnsupportedOperationException();
    }

    /**
     * Only INVOKE_MP_COMMANDS overrides this.
     */
    public byte[] toBytesWithPayloads(List<byte[]> payloads, short eepromAddr) {
        throw new UnsupportedOperationException();
    }

    /**
     * Overridden by READ_EEPROM_BLOCKS and READ_FULL_EEPROM_BLOCKS only.
     */
    public byte[] toBytesWithRange(short start, short end) {
        throw new UnsupportedOperationException();
    }

    /**
     * Overridden by WRITE_EEPROM_BLOCKS and WRITE_FULL_EEPROM_BLOCKS only.
     */
    public byte[] toBytesWithWriteBlocks(List<WriteBlock> writeBlocks) {
        throw new UnsupportedOperationException();
    }
}
