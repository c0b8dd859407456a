// Stand-in device: an NFC-over-BLE converter ("ZIP-BT-NFC") for runs and tests under Robolectric,
// not product code. It advertises a ZIPBN name with its battery level, serves the converter's GATT
// table, answers the frames of the gateway library replacement (BLEFrame, BLEPeripheral), relays
// NFC to a stand-in field device placed on it (NXP tags: EEPROM and MP tunnel over the tag's
// memory and SRAM; Panasonic tags: EEPROM and MP tunnel over ISO 7816 APDUs, addresses in bytes),
// and takes OTA updates. Android API only: a Robolectric glue delivers
// scanResult() to the scan callbacks and, for each new BluetoothGatt of this device, installs
// link(gatt, callback) as the gatt's callback, adds link.getServices() and reports the connection.
// A name written by the app is advertised with the ZIPBN prefix the library's scan looks for.
package at.cisc.gatewaycommunicationlibrary.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.exception.BLEFrameException;
import at.cisc.gatewaycommunicationlibrary.ble.BLEFrame;
import at.cisc.gatewaycommunicationlibrary.ble.impl.GattUuids;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

public class StandInConverter {
    public static final String CURRENT_FIRMWARE = "1.1.6";
    public static final String CURRENT_BLE = "2.1.1.0,1.0.0";

    private static final UUID DATA_SERVICE = UUID.fromString("6e65df85-2e4f-4d72-adf5-d41d46eedf88");
    private static final UUID METADATA_SERVICE = UUID.fromString("39fc3581-cf94-4613-8096-f0c1495727ca");
    private static final int NOTIFY_CHUNK = 20;
    private static final long RESTART_MILLIS = 500;

    /**
     * The field device on the converter, reached as an NFC-A tag.
     */
    public interface FieldDevice {
        /** 'N' NXP, 'A' AMS, 'B' Panasonic. */
        char getTagType();

        byte[] getUid();

        byte[] transceive(byte[] command) throws IOException;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String address;
    private BluetoothDevice device;
    private String name;
    private int batteryLevel;
    private boolean charging;
    private String firmwareVersion;
    private String bleVersion;
    private boolean dfuMode;
    private int imagesNeeded;
    private int imagesDone;
    private ByteArrayOutputStream otaImage;
    private boolean nfcEnabled;
    private FieldDevice fieldDevice;
    private Link link;

    public StandInConverter(String address, String name, int batteryLevel, String firmwareVersion, String bleVersion) {
        this.address = address;
        this.name = name;
        this.batteryLevel = batteryLevel;
        this.firmwareVersion = firmwareVersion;
        this.bleVersion = bleVersion;
    }

    /**
     * The same object on every call, so a glue can watch its connections.
     */
    public synchronized BluetoothDevice getDevice() {
        if (device == null) {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        }
        return device;
    }

    public String getName() {
        return name;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getBleVersion() {
        return bleVersion;
    }

    public boolean isDfuMode() {
        return dfuMode;
    }

    /**
     * Local name, then manufacturer data ['+' when charging, level]; in DFU mode only the name
     * ZIPBN_OTA.
     */
    public byte[] advertisement() {
        byte[] localName = (dfuMode ? "ZIPBN_OTA" : name).getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(2 + localName.length + (dfuMode ? 0 : 4));
        buffer.put((byte) (localName.length + 1)).put((byte) 0x09).put(localName);
        if (!dfuMode) {
            buffer.put((byte) 3).put((byte) 0xFF).put((byte) (charging ? '+' : 0)).put((byte) batteryLevel);
        }
        return buffer.array();
    }

    public ScanResult scanResult() {
        return new ScanResult(getDevice(), ScanRecord.parseFromBytes(advertisement()), -50, SystemClock.elapsedRealtimeNanos());
    }

    public void setBattery(int level, boolean charging) {
        this.batteryLevel = level;
        this.charging = charging;
        if (link != null) {
            link.notify(GattUuids.batteryLevelUuid, batteryValue());
        }
    }

    /**
     * Places a device on the converter (null removes it); reported while NFC is on.
     */
    public void placeTag(FieldDevice device) {
        this.fieldDevice = device;
        if (nfcEnabled && link != null) {
            link.notify(GattUuids.nfcTagTypeUuid, new byte[]{(byte) tagType()});
        }
    }

    public Link link(BluetoothGatt gatt, BluetoothGattCallback appCallback) {
        link = new Link(gatt, appCallback);
        return link;
    }

    private char tagType() {
        return fieldDevice != null ? fieldDevice.getTagType() : '-';
    }

    private byte[] batteryValue() {
        return charging ? new byte[]{'+', (byte) batteryLevel} : new byte[]{(byte) batteryLevel};
    }

    private void linkClosed(Link closed) {
        if (link == closed) {
            link = null;
        }
        nfcEnabled = false;
        if (dfuMode && imagesDone >= imagesNeeded) {
            dfuMode = false;
            bleVersion = CURRENT_BLE;
        }
    }

    private void written(Link from, UUID uuid, byte[] value) {
        if (uuid.equals(GattUuids.dataExchangeUuid)) {
            from.receiveChunk(value);
        } else if (uuid.equals(GattUuids.otaControlUuid) && value.length > 0) {
            if (value[0] == 0x00 && !dfuMode) {
                // Restart into the bootloader.
                String[] versions = bleVersion.split(",");
                imagesNeeded = versions[0].equals("2.1.1.0") ? 1 : 2;
                imagesDone = 0;
                dfuMode = true;
                from.drop();
            } else if (value[0] == 0x00) {
                otaImage = new ByteArrayOutputStream();
            } else if (value[0] == 0x03 && otaImage != null && otaImage.size() > 0) {
                imagesDone++;
                otaImage = null;
            }
        } else if (uuid.equals(GattUuids.otaDataUuid) && otaImage != null) {
            otaImage.write(value, 0, value.length);
        }
    }

    private void handleFrame(Link from, BLEFrame frame) {
        byte[] data = frame.getData();
        try {
            switch (frame.getType()) {
                case BLEFrame.TYPE_COMMAND:
                    from.answer(BLEFrame.TYPE_COMMAND, command(from, data));
                    break;
                case BLEFrame.TYPE_TRANSPARENT:
                    from.answer(BLEFrame.TYPE_TRANSPARENT, relay(data));
                    break;
                case BLEFrame.TYPE_REBOOT:
                    from.answer(BLEFrame.TYPE_COMMAND, new byte[]{BLEPeripheral.STATUS_OK});
                    from.drop();
                    break;
                default:
                    from.answer(BLEFrame.TYPE_COMMAND, new byte[]{BLEPeripheral.STATUS_OK});
                    break;
            }
        } catch (NfcChipError e) {
            from.answer(BLEFrame.TYPE_COMMAND, new byte[]{BLEPeripheral.STATUS_NFC_CHIP_ERROR, e.code});
        } catch (IOException | RuntimeException e) {
            from.answer(BLEFrame.TYPE_COMMAND, new byte[]{BLEPeripheral.STATUS_CONVERTER_ERROR});
        }
    }

    /**
     * A GatewayCommand: type byte, 16-bit code, payload. Returns status and result.
     */
    private byte[] command(Link from, byte[] request) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(request);
        byte type = in.get();
        int code = in.getShort() & 0xFFFF;
        byte[] payload = Arrays.copyOfRange(request, 3, request.length);
        boolean write = type == 0x0A;
        switch (code) {
            case 0x1FE:
                nfcEnabled = true;
                if (fieldDevice != null) {
                    from.notify(GattUuids.nfcTagTypeUuid, new byte[]{(byte) tagType()});
                }
                return ok();
            case 0x1FF:
                nfcEnabled = false;
                return ok();
            case 0x100:
                return ok((byte) tagType());
            case 0x101:
                return ok(device().getUid());
            case 0x200:
                if (!write) {
                    return ok(address.getBytes(StandardCharsets.UTF_8));
                }
                String written = new String(payload, StandardCharsets.UTF_8);
                name = written.startsWith("ZIPBN") ? written : "ZIPBN " + written;
                return ok();
            case 0x400: {
                // Firmware 1.0.x and 1.1.0 read [length u16][image], later firmware [length u32]
                // [CRC32 u32][image] (FirmwareUtils); an image it cannot read is refused.
                ByteBuffer image = ByteBuffer.wrap(payload);
                boolean read;
                if (firmwareVersion.startsWith("1.0.") || firmwareVersion.equals("1.1.0")) {
                    read = image.remaining() >= 2 && (image.getShort() & 0xFFFF) == payload.length - 2;
                } else {
                    CRC32 crc = new CRC32();
                    crc.update(payload, Math.min(8, payload.length), Math.max(0, payload.length - 8));
                    read = image.remaining() >= 8 && image.getInt() == payload.length - 8 && image.getInt() == (int) crc.getValue();
                }
                if (!read) {
                    return new byte[]{BLEPeripheral.STATUS_CONVERTER_ERROR};
                }
                firmwareVersion = CURRENT_FIRMWARE;
                return ok();
            }
            case 0x102:
            case 0x109: {
                if (write) {
                    return writeBlocks(in);
                }
                int firstBlock = in.getShort() & 0xFFFF;
                int lastBlock = in.getShort() & 0xFFFF;
                if (device().getTagType() == 'B') {
                    return ok(apdu(0x00, 0xB0, firstBlock >> 8, firstBlock, 4 * (lastBlock - firstBlock + 1)));
                }
                return ok(readUser(4 * firstBlock, 4 * (lastBlock - firstBlock + 1)));
            }
            case 0x103:
                return invokeMp(in);
            case 0x104:
                return ok(deviceDataVersion());
            case 0x107:
                return ok(tunnelState(payload));
            default:
                return new byte[]{BLEPeripheral.STATUS_CONVERTER_ERROR};
        }
    }

    private static byte[] ok(byte... result) {
        byte[] answer = new byte[result.length + 1];
        answer[0] = BLEPeripheral.STATUS_OK;
        System.arraycopy(result, 0, answer, 1, result.length);
        return answer;
    }

    private FieldDevice device() throws IOException {
        if (fieldDevice == null || !nfcEnabled) {
            throw new IOException("No tag on the converter");
        }
        if (fieldDevice.getTagType() != 'N' && fieldDevice.getTagType() != 'B') {
            throw new IOException("The stand-in converter relays to NXP and Panasonic tags only");
        }
        return fieldDevice;
    }

    private byte[] relay(byte[] nfcFrame) throws IOException {
        byte[] reply;
        try {
            reply = fieldDevice.transceive(nfcFrame);
        } catch (IOException e) {
            return new byte[0];
        }
        int crc = crcA(reply);
        byte[] withCrc = Arrays.copyOf(reply, reply.length + 2);
        withCrc[reply.length] = (byte) crc;
        withCrc[reply.length + 1] = (byte) (crc >> 8);
        return withCrc;
    }

    /**
     * ISO/IEC 14443-3 CRC_A, low byte first.
     */
    private static int crcA(byte[] bytes) {
        int crc = 0x6363;
        for (byte b : bytes) {
            int ch = (b ^ crc) & 0xFF;
            ch = (ch ^ (ch << 4)) & 0xFF;
            crc = ((crc >> 8) ^ (ch << 8) ^ (ch << 3) ^ (ch >> 4)) & 0xFFFF;
        }
        return crc;
    }

    // NXP tag memory: user address 0 is page 4 of sector 0.

    private byte[] readPages(int firstPage, int lastPage) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int page = firstPage; page <= lastPage; page += 50) {
            int last = Math.min(lastPage, page + 49);
            byte[] reply = device().transceive(new byte[]{0x3A, (byte) page, (byte) last});
            out.write(reply, 0, Math.min(reply.length, 4 * (last - page + 1)));
        }
        return out.toByteArray();
    }

    private byte[] readUser(int address, int length) throws IOException {
        int firstPage = 4 + address / 4;
        int lastPage = 4 + (address + length - 1) / 4;
        byte[] pages = readPages(firstPage, lastPage);
        return Arrays.copyOfRange(pages, address % 4, address % 4 + length);
    }

    private void writeUser(int address, byte[] data) throws IOException {
        byte[] pages = readUser(address - address % 4, (address % 4 + data.length + 3) / 4 * 4);
        System.arraycopy(data, 0, pages, address % 4, data.length);
        for (int i = 0; i < pages.length; i += 4) {
            byte[] command = new byte[]{(byte) 0xA2, (byte) (4 + (address / 4) + i / 4), pages[i], pages[i + 1], pages[i + 2], pages[i + 3]};
            device().transceive(command);
        }
    }

    private byte[] writeBlocks(ByteBuffer in) throws IOException {
        while (in.remaining() >= 4) {
            int block = in.getShort() & 0xFFFF;
            byte[] data = new byte[in.getShort() & 0xFFFF];
            in.get(data);
            if (device().getTagType() == 'B') {
                apdu(concat(new byte[]{0x00, (byte) 0xD6, (byte) (block >> 8), (byte) block, (byte) data.length}, data));
            } else {
                writeUser(4 * block, data);
            }
        }
        return ok();
    }

    /**
     * The device data block the TLVs at the start of the EEPROM point to (see the NXP layout the
     * app reads): TLV 1 protocol version, 2 DHV, 3 DDV, 4 start address, 5 length (LE).
     */
    private byte[] deviceDataVersion() throws IOException {
        if (device().getTagType() == 'B') {
            // Version [prefix, DHV, DDV u16] at 0x38; the data is the 119-byte block at 0x34.
            byte[] version = apdu(0x00, 0xB0, 0x00, 0x38, 0x04);
            return new byte[]{1, 1, version[0], 2, 1, version[1], 3, 2, version[3], version[2], 4, 2, 0x34, 0, 5, 2, 0x77, 0};
        }
        byte[] head = readUser(0, 64);
        int i = 0;
        byte[] pointer = null;
        while (i < head.length && (head[i] & 0xFF) != 0xFE) {
            if (head[i] == 0x00) {
                throw new NfcChipError((byte) 23);
            }
            int length = head[i + 1];
            if ((head[i] & 0xFF) == 0xFD) {
                pointer = Arrays.copyOfRange(head, i + 2, i + 2 + length);
            }
            i += 2 + length;
        }
        int tlvLength = i + 1;
        int suffixLength = (tlvLength + (pointer != null ? 4 : 6) + 3) / 4 * 4 - tlvLength;
        int dhv;
        int start;
        if (pointer != null) {
            dhv = pointer[0] & 0xFF;
            int page = pointer[2] & 0xFF;
            start = pointer[1] == 0 ? page * 4 - 16 : 888 + page * 4;
        } else {
            dhv = head[tlvLength + 1] & 0xFF;
            start = tlvLength + suffixLength;
        }
        int headerSize = dhv == 4 ? 4 : 8;
        byte[] header = readUser(start, headerSize);
        int ddv = (header[0] & 0xFF) << 16 | (header[1] & 0xFF) << 8 | (header[2] & 0xFF);
        int pages = dhv == 4 ? header[3] & 0xFF : ByteBuffer.wrap(header, 4, 4).getInt();
        int length = headerSize + pages * 4;
        return new byte[]{
                1, 1, 0,
                2, 1, (byte) dhv,
                3, 3, (byte) ddv, (byte) (ddv >> 8), (byte) (ddv >> 16),
                4, 2, (byte) start, (byte) (start >> 8),
                5, 2, (byte) length, (byte) (length >> 8)};
    }

    /**
     * One MP frame through the tag's SRAM: write it, wait for the answer flag, read 64 bytes.
     */
    private byte[] sramExchange(byte[] frame) throws IOException {
        byte[] command = new byte[67];
        command[0] = (byte) 0xA6;
        command[1] = (byte) 0xF0;
        command[2] = (byte) 0xFF;
        System.arraycopy(frame, 0, command, 3, Math.min(64, frame.length));
        device().transceive(command);
        for (int poll = 0; poll < 100; poll++) {
            byte[] registers = device().transceive(new byte[]{0x3A, (byte) 0xEC, (byte) 0xED});
            if (registers.length > 6 && (registers[6] & 0x08) != 0) {
                break;
            }
        }
        byte[] sram = device().transceive(new byte[]{0x3A, (byte) 0xF0, (byte) 0xFF});
        int length = sram.length >= 2 ? (sram[0] & 0xFF) << 8 | (sram[1] & 0xFF) : 0;
        return length >= 4 && length <= sram.length ? Arrays.copyOf(sram, length) : sram;
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    private byte[] apdu(int... command) throws IOException {
        byte[] bytes = new byte[command.length];
        for (int i = 0; i < command.length; i++) {
            bytes[i] = (byte) command[i];
        }
        return apdu(bytes);
    }

    /**
     * One APDU to a Panasonic chip; returns the reply without its status word 90 00.
     */
    private byte[] apdu(byte[] command) throws IOException {
        byte[] reply = device().transceive(command);
        if (reply.length < 2 || reply[reply.length - 2] != (byte) 0x90 || reply[reply.length - 1] != 0) {
            throw new IOException("APDU failed");
        }
        return Arrays.copyOf(reply, reply.length - 2);
    }

    /**
     * One MP frame through the Panasonic tunnel: write it at 0x4000, read the answer at 0x400C.
     */
    private byte[] tunnelExchange(byte[] frame) throws IOException {
        apdu(concat(new byte[]{0x00, (byte) 0xD6, 0x40, 0x00, (byte) frame.length}, frame));
        byte[] reply = apdu(0x00, 0xB0, 0x40, 0x0C, 0x0C);
        int length = reply.length >= 2 ? (reply[0] & 0xFF) << 8 | (reply[1] & 0xFF) : 0;
        return length >= 4 && length <= reply.length ? Arrays.copyOf(reply, length) : reply;
    }

    private byte[] mpExchange(byte[] frame) throws IOException {
        return device().getTagType() == 'B' ? tunnelExchange(frame) : sramExchange(frame);
    }

    private byte[] invokeMp(ByteBuffer in) throws IOException {
        ByteArrayOutputStream answers = new ByteArrayOutputStream();
        while (in.remaining() >= 4) {
            in.getShort();
            byte[] frame = new byte[in.getShort() & 0xFFFF];
            in.get(frame);
            byte[] answer = mpExchange(frame);
            answers.write(answer.length >> 8);
            answers.write(answer.length);
            answers.write(answer, 0, answer.length);
        }
        return ok(answers.toByteArray());
    }

    /**
     * TLV 0x10 {0x06 protocol version code}, 0x11 lock state (0 open, 1 locked, 2 offline),
     * 0x12 serial number when open.
     */
    private byte[] tunnelState(byte[] serialNumberFrame) throws IOException {
        byte version;
        if (device().getTagType() == 'B') {
            // A PROTOCOL_ERROR "unknown command" to the invalid frame means protocol version 1.
            byte[] probe = tunnelExchange(new byte[]{0x00, 0x04, 0x00, 0x01});
            version = (byte) (probe.length > 4 && probe[2] == 6 && probe[4] == 4 ? 1 : 0);
        } else {
            version = sramExchange(new byte[]{0, 0})[0];
        }
        byte[] answer = mpExchange(serialNumberFrame);
        byte state = 2;
        byte[] serial = null;
        if (answer.length > 5 && answer[2] == 3) {
            state = 0;
            serial = Arrays.copyOfRange(answer, 5, answer.length);
        } else if (answer.length > 4 && answer[2] == 6 && answer[4] == 6) {
            state = 1;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x10, 3, 0x06, 1, version, 0x11, 1, state}, 0, 8);
        if (serial != null) {
            out.write(0x12);
            out.write(serial.length);
            out.write(serial, 0, serial.length);
        }
        return out.toByteArray();
    }

    private static final class NfcChipError extends IOException {
        final byte code;

        NfcChipError(byte code) {
            super("NFC chip error " + code);
            this.code = code;
        }
    }

    /**
     * One connection from the app: stands between the gatt and the app's callback, so the
     * converter sees every write and can notify and drop the link.
     */
    public final class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final List<BluetoothGattService> services = new ArrayList<>();
        private boolean up = true;
        private BLEFrame pending;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
            services.add(service(UUID.fromString("00001800-0000-1000-8000-00805f9b34fb")));
            services.add(service(UUID.fromString("00001801-0000-1000-8000-00805f9b34fb")));
            services.add(service(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")));
            services.add(service(GattUuids.otaServiceUuid,
                    characteristic(GattUuids.otaControlUuid, BluetoothGattCharacteristic.PROPERTY_WRITE, null),
                    characteristic(GattUuids.otaDataUuid, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, null)));
            if (!dfuMode) {
                int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
                int read = BluetoothGattCharacteristic.PROPERTY_READ;
                services.add(service(DATA_SERVICE,
                        characteristic(GattUuids.dataExchangeUuid, BluetoothGattCharacteristic.PROPERTY_WRITE | notify, null),
                        characteristic(GattUuids.notifyMasterUuid, read, new byte[0])));
                services.add(service(METADATA_SERVICE,
                        characteristic(GattUuids.batteryLevelUuid, read | notify, batteryValue()),
                        characteristic(GattUuids.macAddressUuid, read, macBytes()),
                        characteristic(GattUuids.gwIdentifierUuid, read, address.getBytes(StandardCharsets.UTF_8)),
                        characteristic(GattUuids.nfcTagTypeUuid, read | notify, new byte[]{'-'}),
                        characteristic(GattUuids.generalMetadataUuid, read, new byte[0]),
                        characteristic(GattUuids.versionNumberUuid, read, firmwareVersion.getBytes(StandardCharsets.UTF_8)),
                        characteristic(GattUuids.bleVersionNumberUuid, read, bleVersion.getBytes(StandardCharsets.UTF_8))));
            }
        }

        public List<BluetoothGattService> getServices() {
            return services;
        }

        private BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
            BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                service.addCharacteristic(characteristic);
            }
            return service;
        }

        private BluetoothGattCharacteristic characteristic(UUID uuid, int properties, byte[] value) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                characteristic.addDescriptor(new BluetoothGattDescriptor(GattUuids.clientConfigDescriptorUuid,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            characteristic.setValue(value);
            return characteristic;
        }

        private byte[] macBytes() {
            String[] parts = address.split(":");
            byte[] mac = new byte[parts.length];
            for (int i = 0; i < parts.length; i++) {
                mac[i] = (byte) Integer.parseInt(parts[i], 16);
            }
            return mac;
        }

        private BluetoothGattCharacteristic find(UUID uuid) {
            for (BluetoothGattService service : services) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
                if (characteristic != null) {
                    return characteristic;
                }
            }
            return null;
        }

        void notify(final UUID uuid, final byte[] value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGattCharacteristic characteristic = find(uuid);
                    if (up && characteristic != null) {
                        characteristic.setValue(value);
                        app.onCharacteristicChanged(gatt, characteristic);
                    }
                }
            });
        }

        void answer(byte type, byte[] payload) {
            byte[] frame = new BLEFrame(type, payload).convertToByteArray();
            for (int offset = 0; offset < frame.length; offset += NOTIFY_CHUNK) {
                notify(GattUuids.dataExchangeUuid, Arrays.copyOfRange(frame, offset, Math.min(frame.length, offset + NOTIFY_CHUNK)));
            }
        }

        /**
         * The converter restarts: the link drops after the time a restart takes.
         */
        void drop() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (up) {
                        up = false;
                        linkClosed(Link.this);
                        app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
                    }
                }
            }, RESTART_MILLIS);
        }

        void receiveChunk(byte[] chunk) {
            try {
                boolean complete;
                if (pending == null) {
                    pending = new BLEFrame();
                    int headerLength = pending.parseHeader(chunk);
                    if (chunk.length == headerLength + pending.getLength() + 2) {
                        pending.parseRawData(chunk);
                        complete = true;
                    } else {
                        complete = pending.parseDataChunks(chunk, chunk.length - headerLength);
                    }
                } else {
                    complete = pending.parseDataChunks(chunk, chunk.length);
                }
                if (complete) {
                    BLEFrame frame = pending;
                    pending = null;
                    handleFrame(this, frame);
                }
            } catch (BLEFrameException e) {
                pending = null;
                answer(BLEFrame.TYPE_COMMAND, new byte[]{BLEPeripheral.STATUS_CONVERTER_ERROR});
            }
        }

        /**
         * A radio answers later, never inside the call that caused it.
         */
        private void deliver(final Runnable callback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (up) {
                        callback.run();
                    }
                }
            });
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            if (!up) {
                return;
            }
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                up = false;
                linkClosed(this);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        app.onConnectionStateChange(gatt, status, newState);
                    }
                });
                return;
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onConnectionStateChange(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onServicesDiscovered(gatt, status);
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onCharacteristicRead(gatt, characteristic, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onCharacteristicWrite(gatt, characteristic, status);
                }
            });
            written(this, characteristic.getUuid(), characteristic.getValue());
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    app.onDescriptorWrite(gatt, descriptor, status);
                }
            });
        }
    }
}
