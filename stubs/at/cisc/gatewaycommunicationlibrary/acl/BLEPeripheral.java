// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the app's calls. Frame format and status bytes: see BLEFrame.
package at.cisc.gatewaycommunicationlibrary.acl;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import at.cisc.gatewaycommunicationlibrary.acl.exception.BLECommunicationException;
import at.cisc.gatewaycommunicationlibrary.acl.exception.ConverterException;
import at.cisc.gatewaycommunicationlibrary.acl.exception.NFCChipException;
import at.cisc.gatewaycommunicationlibrary.ble.BLECentralController2;
import at.cisc.gatewaycommunicationlibrary.ble.BLEFrame;
import at.cisc.gatewaycommunicationlibrary.ble.GatewayCommand;
import at.cisc.gatewaycommunicationlibrary.ble.impl.BLECentralControllerImpl;
import at.cisc.gatewaycommunicationlibrary.ble.impl.GattUuids;
import at.cisc.gatewaycommunicationlibrary.ble.ota.OtaController;
import at.cisc.gatewaycommunicationlibrary.ble.ota.OtaImages;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A converter seen by the scan. The request methods block until the converter answers, so they
 * run off the main thread; one request is on the way at a time.
 * A command answer starts with a status byte: 0 success, 1 NFC chip error (the next byte is the
 * chip's code), anything else a converter error.
 */
public class BLEPeripheral implements OtaController.OtaListener {
    public static final byte STATUS_OK = 0;
    public static final byte STATUS_NFC_CHIP_ERROR = 1;
    public static final byte STATUS_CONVERTER_ERROR = 2;

    private static final long RESPONSE_TIMEOUT_MS = 10000L;
    private static final long UPDATE_TIMEOUT_MS = 15 * 60 * 1000L;
    private static final Object transactionLock = new Object();

    private final Metadata metadata = new Metadata();
    private BluetoothDevice peripheral;
    private int rssi;
    private long updateAt;
    private String name;
    private CountDownLatch updateDone;
    private volatile boolean updateFailed;

    public BLEPeripheral(BluetoothDevice peripheral, int rssi) {
        this.peripheral = peripheral;
        this.rssi = rssi;
    }

    public BluetoothDevice getPeripheral() {
        return peripheral;
    }

    public void setPeripheral(BluetoothDevice peripheral) {
        this.peripheral = peripheral;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void enableNFC() throws IOException {
        sendCommand(GatewayCommand.WRITE_ENABLE_NFC.toBytes());
    }

    public void disableNFC() throws IOException {
        sendCommand(GatewayCommand.WRITE_DISABLE_NFC.toBytes());
    }

    public byte[] requestNFCTagUUID() throws ConverterException, BLECommunicationException, NFCChipException {
        return sendCommand(GatewayCommand.REQUEST_NFC_TAG_UID.toBytes());
    }

    /**
     * The device data version as TLV (tags 1 to 5).
     */
    public byte[] readDDVFromEEPROM() throws IOException {
        return sendCommand(GatewayCommand.READ_DDV_FROM_EEPROM.toBytes());
    }

    /**
     * Reads length bytes from the 4-byte block block on; the frame names the first and the last
     * block.
     */
    public byte[] readDataBlock(short block, short length) {
        try {
            short lastBlock = (short) (block + (length + 3) / 4 - 1);
            byte[] data = sendCommand(GatewayCommand.READ_EEPROM_BLOCKS.toBytesWithRange(block, lastBlock));
            return Arrays.copyOf(data, Math.min(data.length, length));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeDataBlocks(List<WriteBlock> writeBlocks) {
        try {
            sendCommand(GatewayCommand.WRITE_EEPROM_BLOCKS.toBytesWithWriteBlocks(writeBlocks));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Relays one NFC frame to the tag and returns its reply with the 2 trailing CRC bytes.
     */
    public byte[] transceive(byte[] command) {
        try {
            return sendFrame(new BLEFrame(BLEFrame.TYPE_TRANSPARENT, command)).getData();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * One answer per command; the converter sends each as a 2-byte length and the bytes.
     */
    public List<byte[]> invokeMPCommands(List<byte[]> commands, short tunnelAddress) throws IOException {
        ByteBuffer answers = ByteBuffer.wrap(sendCommand(GatewayCommand.INVOKE_MP_COMMANDS.toBytesWithPayloads(commands, tunnelAddress)));
        List<byte[]> result = new ArrayList<>();
        while (answers.remaining() >= 2) {
            byte[] answer = new byte[answers.getShort() & 0xFFFF];
            answers.get(answer);
            result.add(answer);
        }
        return result;
    }

    /**
     * The MP tunnel state as TLV (tags 0x10 to 0x12).
     */
    public byte[] testMpTunnelState(byte[] mpCommand) throws IOException {
        return sendCommand(GatewayCommand.TEST_MP_TUNNEL_STATE.toBytesWithPayload(mpCommand));
    }

    public void writeGatewayName(String name) throws ConverterException {
        try {
            sendCommand(GatewayCommand.WRITE_GATEWAY_NAME.toBytesWithPayload(name.getBytes(StandardCharsets.UTF_8)));
        } catch (BLECommunicationException | NFCChipException e) {
            throw new ConverterException("Failed to write gateway name", e);
        }
    }

    /**
     * Runs the OTA update and blocks until it has ended.
     */
    public void updateGatewaySoftware(GatewaySoftwareBundle software) throws IOException {
        updateDone = new CountDownLatch(1);
        updateFailed = false;
        BLESoftwareBundle ble = software.getBleSoftwareBundle();
        OtaController.getInstance().start(new OtaImages(ble.getStack(), ble.getApp(), software.getFirmware()), this, this);
        try {
            if (!updateDone.await(UPDATE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                throw new IOException("Converter software update timed out");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Converter software update interrupted", e);
        }
        if (updateFailed) {
            throw new IOException("Converter software update was aborted");
        }
    }

    /**
     * The last step of an update; the converter restarts with the new software.
     */
    @Override
    public void writeRebootCommand(byte[] payload) {
        sendWithoutWaiting(new BLEFrame(BLEFrame.TYPE_REBOOT, payload));
        finishUpdate(false);
    }

    @Override
    public void writeAbortCommand(byte[] payload) {
        sendWithoutWaiting(new BLEFrame(BLEFrame.TYPE_ABORT, payload));
        finishUpdate(true);
    }

    private void finishUpdate(boolean failed) {
        updateFailed = failed;
        if (updateDone != null) {
            updateDone.countDown();
        }
    }

    /**
     * OTA steps run on GATT callbacks, where waiting for an answer would block its delivery. In
     * DFU mode there is no data exchange characteristic and the frame is dropped.
     */
    private void sendWithoutWaiting(BLEFrame frame) {
        BLECentralController2 central = BLECentralControllerImpl.getInstance().getController();
        if (central == null) {
            return;
        }
        central.sendFrame(GattUuids.dataExchangeUuid, frame.convertToByteArray(), new BLECentralController2.FrameCallback() {
            @Override
            public void onFrameReceived(BLEFrame response) {
            }

            @Override
            public void onError(Exception exception) {
            }
        });
    }

    private byte[] sendCommand(byte[] command) throws ConverterException, BLECommunicationException, NFCChipException {
        byte[] answer = sendFrame(new BLEFrame(BLEFrame.TYPE_COMMAND, command)).getData();
        if (answer.length == 0) {
            throw new BLECommunicationException("Empty answer from converter");
        }
        switch (answer[0]) {
            case STATUS_OK:
                return Arrays.copyOfRange(answer, 1, answer.length);
            case STATUS_NFC_CHIP_ERROR:
                throw new NFCChipException(answer.length > 1 ? answer[1] : 0);
            default:
                throw new ConverterException("Converter error " + answer[0]);
        }
    }

    private BLEFrame sendFrame(BLEFrame frame) throws BLECommunicationException {
        synchronized (transactionLock) {
            BLECentralController2 central = BLECentralControllerImpl.getInstance().getController();
            if (central == null || !central.isConnected()) {
                throw new BLECommunicationException("No converter connected");
            }
            final CountDownLatch answered = new CountDownLatch(1);
            final BLEFrame[] response = new BLEFrame[1];
            final Exception[] error = new Exception[1];
            final BLECentralController2.FrameCallback callback = new BLECentralController2.FrameCallback() {
                @Override
                public void onFrameReceived(BLEFrame received) {
                    response[0] = received;
                    answered.countDown();
                }

                @Override
                public void onError(Exception exception) {
                    error[0] = exception;
                    answered.countDown();
                }
            };
            // The GATT connection keeps one pending callback and clears it on the main thread after
            // the previous answer, so the write is made there too.
            final byte[] bytes = frame.convertToByteArray();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    central.sendFrame(GattUuids.dataExchangeUuid, bytes, callback);
                }
            });
            try {
                if (!answered.await(RESPONSE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    throw new BLECommunicationException("No answer from converter");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new BLECommunicationException("Interrupted while waiting for the converter", e);
            }
            if (error[0] != null) {
                throw new BLECommunicationException("Request to converter failed: " + error[0].getMessage(), error[0]);
            }
            return response[0];
        }
    }

    @Override
    public String toString() {
        return "BLEPeripheral{name=" + name + ", address=" + (peripheral != null ? peripheral.getAddress() : null)
                + ", rssi=" + rssi + ", " + metadata + "}";
    }
}
