/*
 * Models one command sent to the tag as a fixed byte frame: a class byte, an instruction byte, a
 * two-byte P1/P2 field, a length byte, then any payload. Factory methods and static constants
 * build these frames, and the constructor derives an instruction type from the instruction byte
 * and P1/P2. execute sends the frame over a TagConnection and wraps the raw reply in a Response.
 * Response uses the same instruction type to split the reply into payload and the trailing
 * two-byte status word.
 */
package ch.evvarix.nfcapp.devcom.impl.panasonic;

import ch.evvarix.nfcapp.devcom.impl.MpCommand;
import ch.evvarix.nfcapp.devcom.impl.MpOperation;
import ch.evvarix.nfcapp.devcom.impl.TagConnection;

import com.google.common.io.BaseEncoding;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A high level command for the Panasonic tag, representing one transaction.
 */
public final class PanasonicCommand {

    /**
     * Execute instruction types
     */
    public enum InstructionType {
        MEMORY_READ,
        MEMORY_WRITE,
        TUNNEL_READ,
        TUNNEL_WRITE,
        SELECT
    }

    /**
     * Parsed reply to one command. The last two bytes of the reply are always the status word;
     * what comes before them depends on the instruction type.
     */
    public static class Response {
        final byte[] data;

        final StatusWord status;

        public Response(InstructionType instructionType, byte[] response) throws PanasonicException {
            int dataLen = response.length - 2;
            if (dataLen < 0) {
                throw new PanasonicException("Response too short: " + response.length + " bytes");
            }
            ByteBuffer buffer;
            switch (instructionType) {
                case TUNNEL_READ:
                    buffer = ByteBuffer.wrap(response);
                    if (dataLen > 0) {
                        // the 16 bit header holds the size of the full MP response
                        int mpLength = buffer.getShort();
                        // The header is read as a signed short, so a value of 0x8000 or more is
                        // negative and rejected along with lengths that exceed the bytes actually
                        // received.
                        if (mpLength < 0 || mpLength > dataLen) {
                            throw new PanasonicException(String.format("Invalid MP response length %d for %d data bytes", mpLength, dataLen));
                        }
                        // The copy starts at position 0, so the two header bytes are part of data.
                        // For example, a 10-byte reply has dataLen 8; with a header of 0x0006,
                        // data is bytes 0 to 5, and the position then jumps to 8 so that the
                        // status is read from bytes 8 and 9.
                        data = new byte[mpLength];
                        ((Buffer) buffer).position(0);
                        buffer.get(data);
                        ((Buffer) buffer).position(dataLen);
                    } else {
                        data = null;
                    }
                    break;
                case MEMORY_READ:
                    buffer = ByteBuffer.wrap(response);
                    if (dataLen > 0) {
                        // All bytes before the status word are copied. For a 2-byte reply, data
                        // stays null and the buffer is still at 0, so the status comes from those
                        // two bytes.
                        data = new byte[dataLen];
                        buffer.get(data);
                    } else {
                        data = null;
                    }
                    break;
                case SELECT:
                case MEMORY_WRITE:
                case TUNNEL_WRITE:
                    // Write and select replies must be exactly the status word; fromWordBytes
                    // throws for any other length.
                    status = StatusWord.fromWordBytes(response);
                    data = null;
                    return;
                default:
                    throw new PanasonicException("Unknown instruction type: " + instructionType);
            }
            // Evaluation order is left to right, so the first get() is the high byte. This relies
            // on each case above leaving the position exactly two bytes before the end.
            status = StatusWord.fromBytes(buffer.get(), buffer.get());
        }
    }

    /**
     * Assigned in the static blocks below. Those blocks run in source order at class
     * initialisation, before any factory method can be called.
     */
    public static final PanasonicCommand FETCH_MP_ANSWER;
    public static final PanasonicCommand READ_VERSION;
    public static final PanasonicCommand SELECT_EF_FILE;

    private final InstructionType instructionType;
    private final byte[] data;
    private final String name;

    /**
     * The backing array of buffer becomes the frame as is, so the buffer must be allocated to the
     * exact frame length. Byte 1 is compared as a signed value: -0x5c is 0xa4, -0x50 is 0xb0 and
     * -0x2a is 0xd6.
     */
    private PanasonicCommand(String name, ByteBuffer buffer) {
        this.name = name;
        this.data = buffer.array();
        byte instruction = buffer.get(1);
        // P1/P2 is read as a signed short, so only 0x4000 to 0x7FFF count as tunnel. Thus 0x400c
        // gives TUNNEL_READ, while 0x0038 and 0x0034 give memory access.
        boolean tunnel = buffer.getShort(2) >= 0x4000;
        switch (instruction) {
            case -0x5c: instructionType = InstructionType.SELECT; break;
            case -0x50: instructionType =  tunnel ? InstructionType.TUNNEL_READ : InstructionType.MEMORY_READ; break;
            case -0x2a: instructionType =  tunnel ? InstructionType.TUNNEL_WRITE : InstructionType.MEMORY_WRITE; break;
            default: throw new IllegalArgumentException(String.format("Unknown instruction code: %x", instruction)); // should never happen
        }
    }

    static {
        // 0xb0 with P1/P2 0x400c falls in the tunnel range, so this becomes a TUNNEL_READ whose
        // reply is parsed by its length header.
        ByteBuffer bb = ByteBuffer.allocate(5);
        bb.put((byte) 0x00); // CLA
        bb.put((byte) 0xb0); // INS = Instruction: TUNNEL READ
        bb.putShort((short) 0x400c); // P1,P2 position
        bb.put((byte) 0x0c); // LE = expected answer length
        FETCH_MP_ANSWER = new PanasonicCommand("FETCH_MP_ANSWER", bb);
    }

    static {
        // 0xb0 with P1/P2 0x0038 is a MEMORY_READ of 4 bytes, which
        // PanasonicDevice.readConfiguration splits into its three values.
        ByteBuffer bb = ByteBuffer.allocate(5);
        bb.put((byte) 0x00); // CLA
        bb.put((byte) 0xb0); // INS = Instruction: READ MEMORY
        bb.putShort((short) 0x0038); // P1,P2 position
        bb.put((byte) 0x04); // LE = expected answer length
        READ_VERSION = new PanasonicCommand("READ_VERSION", bb);
    }

    static {
        // 0xa4 maps to SELECT, so the reply must be a bare 2-byte status word.
        ByteBuffer bb = ByteBuffer.allocate(7);
        bb.put((byte) 0x00); // CLA
        bb.put((byte) 0xa4); // INS = Instruction: SELECT
        bb.putShort((short) 0x020c); // P1,P2 position
        bb.put((byte) 0x02); // 2 data bytes
        bb.putShort((short) 0x0000); // EF = Payload data, contains file ID
        SELECT_EF_FILE = new PanasonicCommand("SELECT_EF_FILE", bb);
    }

    public static PanasonicCommand getReadVersion() {
        return READ_VERSION;
    }

    public static PanasonicCommand getSelectEfFile() {
        return SELECT_EF_FILE;
    }

    /**
     * The argument is written as the expected reply length (LE), not as an address. The read
     * always starts at P1/P2 0x0034.
     */
    public static PanasonicCommand createReadMemory(int memoryLocation) {
        ByteBuffer bb = ByteBuffer.allocate(5);
        bb.put((byte) 0x00); // CLA
        bb.put((byte) 0xb0); // INS = Instruction: READ MEMORY
        bb.putShort((short)0x0034); // P1,P2 address of the configuration data
        bb.put((byte)memoryLocation); // LE = expected answer length
        return new PanasonicCommand("READ_MEMORY", bb);
    }

    /**
     * Creates command to write EEPROM memory.
     *
     * @param data bytes to be written.
     */
    public static PanasonicCommand createWriteMemory(byte[] data) {
        // Only the low 8 bits of data.length go into the length byte, so data must be shorter than
        // 256 bytes for the length to match the payload. Its address, 0x0034, is the one
        // createReadMemory reads from.
        ByteBuffer bb = ByteBuffer.allocate(data.length + 5);
        bb.put((byte) 0x00); // CLA
        bb.put((byte) 0xd6); // INS = Instruction: WRITE MEMORY
        bb.putShort((short) 0x0034); // P1,P2 address of the configuration data
        bb.put((byte)data.length); // LC = data length
        bb.put(data);
        return new PanasonicCommand("WRITE_MEMORY", bb);
    }

    public static PanasonicCommand createMpCommand(MpOperation operation, byte... data) {
        byte[] bArray = MpCommand.buildCommand(operation, data);
        // P1/P2 0x4000 makes this a TUNNEL_WRITE. The MP frame from MpCommand is the payload, and
        // only the low 8 bits of its length are written.
        ByteBuffer bb = ByteBuffer.allocate(bArray.length + 5);
        bb.put((byte) 0x00); // CLA
        bb.put((byte) 0xd6); // INS = Instruction: WRITE MEMORY
        bb.putShort((short) 0x4000); // P1,P2 position
        bb.put((byte) bArray.length); // LE = command length
        bb.put(bArray);
        return new PanasonicCommand(String.format("MP_COMMAND(%s)", operation.getSymbolicName()), bb);
    }

    public static PanasonicCommand createInvalidMpCommand() {
        // Same tunnel-write layout as createMpCommand, but the payload is the frame from
        // MpCommand.buildGetLastAnswerCommand.
        byte[] bArray = MpCommand.buildGetLastAnswerCommand();
        ByteBuffer bb = ByteBuffer.allocate(bArray.length + 5);
        bb.put((byte) 0x00); // CLA
        bb.put((byte) 0xd6); // INS = Instruction: WRITE MEMORY
        bb.putShort((short) 0x4000); // P1,P2 position
        bb.put((byte) bArray.length); // LE = command length
        bb.put(bArray);
        return new PanasonicCommand("INVALID_MP_COMMAND", bb);
    }

    public static PanasonicCommand createGetLastMpAnswer() {
        // 5 header bytes plus a 4-byte payload: the short 0x0004, the GET_LAST_MP_ANSWER code
        // byte, and 0x01.
        ByteBuffer bb = ByteBuffer.allocate(9);
        bb.put((byte) 0x00); // CLA
        bb.put((byte) 0xd6); // INS = Instruction: WRITE MEMORY
        bb.putShort((short) 0x4000); // P1,P2 position
        bb.put((byte) 0x04); // LE = command length
        bb.putShort((short) 0x0004);
        bb.put(MpCommand.GET_LAST_MP_ANSWER.getCode());
        bb.put((byte) 0x01);
        return new PanasonicCommand("GET_LAST_MP_ANSWER", bb);
    }

    //region :: internal methods and interface implementations

    public Response execute(TagConnection tag) throws PanasonicException {
        // Exceptions from transceive or from parsing propagate unchanged; retries are left to the
        // caller.
        return new Response(instructionType, tag.transceive(data));
    }

    @Override
    public int hashCode() {
        // Equality and hash depend only on the frame bytes. The name is ignored, and the
        // instruction type is derived from those same bytes.
        return Arrays.hashCode(data);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof PanasonicCommand) {
            @SuppressWarnings("UnnecessaryLocalVariable")
            PanasonicCommand other = (PanasonicCommand) obj;
            return Arrays.equals(other.data, data);
        }
        return false;
    }

    @Override
    public String toString() {
        return String.format("Panasonic %s (%s) : [%s]", instructionType, name, BaseEncoding.base16().encode(data));
    }

    //endregion
}
