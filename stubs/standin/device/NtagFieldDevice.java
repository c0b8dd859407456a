package standin.device;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Stand-in field device with an NXP NTAG I2C plus chip (NfcA, UID starting with 0x04), as the app
 * talks to it through cache/NfcTagTransceiver, SramOperations, EepromSector and NfcCachedDevice
 * (chip commands, address map, SRAM exchange, headers and blocks) and the MP layer of
 * MpCommandGenerator and MpMessageType. It matches the shipped profile
 * assets/profiles/PROFILE_DDV_04_610000: device header version (DHV) 4, one data block with data
 * version (DDV) 0x610000.
 * <p>
 * Memory: two sectors of 256 pages of 4 bytes. User address a is sector 0 page 4 + a/4 below 888,
 * else sector 1. The capability container is page 3, the config page 0xE8 (bit 7 of byte 0 = NFC
 * silence), the session registers 0xEC..0xED and the SRAM 0xF0..0xFF of sector 0. User memory
 * holds the TLVs {@code FD 03 04 00 07 FE} (DHV 4, data block at sector 0 page 7 = user address
 * 12), the device-header CRC32 at 8..11 (over the capability container and user 0..7), and the
 * data block at 12: header [DDV u24][16 pages], 60 data bytes, CRC32 of the block at 76..79. Profile
 * addresses count from the block header, so profile address n is user address 12 + n.
 * <p>
 * Commands: FAST_READ 3A, WRITE A2 (ACK 0A), FAST_WRITE A6 F0 FF (SRAM), SECTOR_SELECT C2 FF (ACK,
 * then the sector packet gets no answer). While powered, the pass-through registers are set and
 * a frame written into the SRAM is answered at once by the {@link MpResponder} (V1 framing at SRAM
 * offset 0; the Get-BNPV probe {@code 00 00} gets protocol version 1 in byte 0).
 * <p>
 * Devices of other profiles on the same chip (e.g. {@link MidFieldDevice}) use the protected
 * constructor with their own header version, data version and block size.
 */
public class NtagFieldDevice implements NfcTagDevice {

    public static final int DHV = 4;
    public static final int DDV = 0x610000;
    /** User address of the data block (its header). */
    public static final int BLOCK_ADDRESS = 12;
    /** Size of the data block: 4 header bytes, 60 data bytes, 4 CRC bytes. */
    public static final int BLOCK_SIZE = 68;

    private static final byte[] ACK = {0x0A};
    private static final byte[] NAK = {0x00};
    private static final int SECTOR_0_USER_SIZE = 888;
    private static final int CONFIG_PAGE = 0xE8;
    private static final int REGISTER_PAGE = 0xEC;
    private static final int SRAM_PAGE = 0xF0;

    private final byte[] uid;
    /** Size of the data block (header, data, CRC) and user address of its data (profile address 0). */
    private final int blockSize;
    private final int dataAddress;
    private final byte[][] sectors = {new byte[1024], new byte[1024]};
    private final byte[] sram = new byte[64];
    private final MpResponder mp = new MpResponder();

    private int sector;
    private boolean sectorSelectPending;
    private boolean powered = true;
    private boolean answerReady;

    public NtagFieldDevice(byte[] uid) {
        this(uid, DHV, DDV, BLOCK_SIZE);
        // DeviceType "VRU-M1", Setpoint 420, Mode 1, SupplyAirTemperature 22.3, NominalAirflow 900,
        // no error, write sequence 0, powered state 2 (powered)
        setValue(11, "VRU-M1  ".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        setValue(19, new byte[]{0x01, (byte) 0xA4, 0x01, 0x00, (byte) 0xDF, 0x03, (byte) 0x84, 0x00, 0x00, 0x02});
        // not a MID device, no MID lock, measured airflow 905
        setValue(41, new byte[]{0x03, (byte) 0x89});
        // security identification code (SIC) 51C000010203040506070809
        setValue(52, new byte[]{0x51, (byte) 0xC0, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09});
    }

    /**
     * A device of another profile on the same chip: device header version dhv and one data block
     * of blockSize bytes (header, data, CRC) with data version ddv. The block header is 4 bytes for
     * DHV 4 (profile addresses count from it), else 8 bytes ending with the page count as u32
     * (profile addresses count from the data after it).
     */
    protected NtagFieldDevice(byte[] uid, int dhv, int ddv, int blockSize) {
        this.uid = uid.clone();
        this.blockSize = blockSize;
        int headerSize = dhv == DHV ? 4 : 8;
        this.dataAddress = BLOCK_ADDRESS + (dhv == DHV ? 0 : headerSize);
        // capability container
        System.arraycopy(new byte[]{(byte) 0xE1, 0x10, 0x6D, 0x00}, 0, sectors[0], 12, 4);
        writeUser(0, new byte[]{(byte) 0xFD, 0x03, (byte) dhv, 0x00, 0x07, (byte) 0xFE});
        byte[] header = new byte[12];
        System.arraycopy(sectors[0], 12, header, 0, 4);
        System.arraycopy(readUser(0, 8), 0, header, 4, 8);
        writeUser(8, crc(header, 12));
        byte[] blockHeader = new byte[headerSize];
        blockHeader[0] = (byte) (ddv >> 16);
        blockHeader[1] = (byte) (ddv >> 8);
        blockHeader[2] = (byte) ddv;
        blockHeader[headerSize - 1] = (byte) ((blockSize - headerSize) / 4);
        writeUser(BLOCK_ADDRESS, blockHeader);
        setSerialNumber(mp.getSerialNumber());
    }

    @Override
    public byte[] getUid() {
        return uid.clone();
    }

    @Override
    public boolean isIsoDep() {
        return false;
    }

    public MpResponder getMp() {
        return mp;
    }

    /**
     * An unpowered device has no tunnel (SRAM_MIRROR_BLOCK 0) and reports NfcDevicePoweredState 1
     * (profile address 28); a powered one 2.
     */
    public void setPowered(boolean powered) {
        this.powered = powered;
        answerReady = false;
        setValue(28, new byte[]{(byte) (powered ? 2 : 1)});
    }

    /**
     * Sets the serial number of the MP side and of the EEPROM (profile address 4), with a fresh CRC.
     */
    public void setSerialNumber(byte[] serialNumber) {
        mp.setSerialNumber(serialNumber);
        setValue(4, serialNumber);
    }

    /**
     * Reads bytes of the data block at a profile address (counted as the constructor says).
     */
    public byte[] getValue(int profileAddress, int length) {
        return readUser(dataAddress + profileAddress, length);
    }

    /**
     * Writes bytes of the data block at a profile address (counted as the constructor says) and
     * recomputes the block CRC.
     */
    public void setValue(int profileAddress, byte[] data) {
        writeUser(dataAddress + profileAddress, data);
        updateCrc();
    }

    public boolean isCrcValid() {
        return Arrays.equals(readUser(BLOCK_ADDRESS + blockSize - 4, 4), crc(readUser(BLOCK_ADDRESS, blockSize - 4), blockSize - 4));
    }

    public void corruptCrc() {
        int address = BLOCK_ADDRESS + blockSize - 1;
        writeUser(address, new byte[]{(byte) (readUser(address, 1)[0] ^ 0x55)});
    }

    public boolean isSilenced() {
        return (sectors[0][CONFIG_PAGE * 4] & 0x80) != 0;
    }

    private void updateCrc() {
        writeUser(BLOCK_ADDRESS + blockSize - 4, crc(readUser(BLOCK_ADDRESS, blockSize - 4), blockSize - 4));
    }

    private static byte[] crc(byte[] data, int length) {
        CRC32 crc32 = new CRC32();
        crc32.update(data, 0, length);
        return ByteBuffer.allocate(4).putInt((int) crc32.getValue()).array();
    }

    private byte[] readUser(int address, int length) {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            int a = address + i;
            result[i] = a < SECTOR_0_USER_SIZE ? sectors[0][16 + a] : sectors[1][a - SECTOR_0_USER_SIZE];
        }
        return result;
    }

    private void writeUser(int address, byte[] data) {
        for (int i = 0; i < data.length; i++) {
            int a = address + i;
            if (a < SECTOR_0_USER_SIZE) {
                sectors[0][16 + a] = data[i];
            } else {
                sectors[1][a - SECTOR_0_USER_SIZE] = data[i];
            }
        }
    }

    /**
     * Session registers: NC_REG (bit 6 PTHRU_ON_OFF, bit 0 TRANSFER_DIR), SRAM_MIRROR_BLOCK (1 =
     * tunnel active) and NS_REG (bit 5 RF_LOCKED, bit 3 SRAM_RF_READY).
     */
    private byte[] registers() {
        byte[] registers = new byte[8];
        if (powered) {
            registers[0] = (byte) (0x40 | (answerReady ? 0 : 0x01));
            registers[2] = 0x01;
            registers[6] = (byte) (0x20 | (answerReady ? 0x08 : 0));
        }
        return registers;
    }

    @Override
    public byte[] transceive(byte[] command) {
        if (sectorSelectPending) {
            sectorSelectPending = false;
            if (command.length == 4 && (command[0] == 0 || command[0] == 1)) {
                sector = command[0];
            }
            // the sector packet is acknowledged passively: no answer
            return null;
        }
        switch (command[0] & 0xFF) {
            case 0xC2:
                sectorSelectPending = true;
                return ACK;
            case 0x3A:
                return fastRead(command[1] & 0xFF, command[2] & 0xFF);
            case 0xA2:
                return write(command[1] & 0xFF, Arrays.copyOfRange(command, 2, 6));
            case 0xA6:
                return writeSram(Arrays.copyOfRange(command, 3, command.length));
            default:
                return NAK;
        }
    }

    private byte[] fastRead(int startPage, int endPage) {
        if (endPage < startPage) {
            return NAK;
        }
        byte[] result = new byte[(endPage - startPage + 1) * 4];
        for (int page = startPage; page <= endPage; page++) {
            byte[] content;
            if (sector == 0 && page >= REGISTER_PAGE && page < SRAM_PAGE) {
                content = Arrays.copyOfRange(registers(), (page - REGISTER_PAGE) * 4 % 8, (page - REGISTER_PAGE) * 4 % 8 + 4);
            } else if (sector == 0 && page >= SRAM_PAGE) {
                content = Arrays.copyOfRange(sram, (page - SRAM_PAGE) * 4, (page - SRAM_PAGE) * 4 + 4);
            } else {
                content = Arrays.copyOfRange(sectors[sector], page * 4, page * 4 + 4);
            }
            System.arraycopy(content, 0, result, (page - startPage) * 4, 4);
        }
        if (sector == 0 && endPage == 0xFF && answerReady) {
            // the phone has read the answer: the SRAM goes back to the RF-to-device direction
            answerReady = false;
        }
        return result;
    }

    private byte[] write(int page, byte[] data) {
        boolean userPage = sector == 0 ? page >= 4 && page < 4 + SECTOR_0_USER_SIZE / 4 : true;
        if (!userPage && !(sector == 0 && page == CONFIG_PAGE)) {
            return NAK;
        }
        System.arraycopy(data, 0, sectors[sector], page * 4, 4);
        return ACK;
    }

    private byte[] writeSram(byte[] data) {
        if (!powered || answerReady || data.length != 64) {
            return NAK;
        }
        int length = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        byte[] answer;
        if (length == 0) {
            answer = new byte[]{1};
        } else if (length > 64) {
            answer = MpResponder.protocolError(3);
        } else {
            answer = mp.handleFrame(Arrays.copyOf(data, length));
        }
        Arrays.fill(sram, (byte) 0);
        System.arraycopy(answer, 0, sram, 0, answer.length);
        answerReady = true;
        return ACK;
    }
}
