/*
 * Checks how a GattConnection reassembles answer frames from data-exchange notifications on a
 * Robolectric shadow GATT. setUp builds a discoverable service with a write-and-notify
 * characteristic and routes the shadow's callbacks into the connection. It also leaves a command
 * write pending, whose callback collects frames and errors in the shared lists. Each test
 * serializes a frame, feeds it back in slices through notifyChunks and then inspects those lists.
 * The later tests start a second write with recorder, which also counts completions.
 */
package at.cisc.gatewaycommunicationlibrary.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.exception.BLEFrameException;
import at.cisc.gatewaycommunicationlibrary.ble.impl.GattUuids;
import at.cisc.gatewaycommunicationlibrary.ble.ota.OtaController;
import at.cisc.gatewaycommunicationlibrary.ble.ota.OtaImages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** How GattConnection puts a converter's answer frame together from its notification chunks. */
@RunWith(ManifestAppTestRunner.class)
@Config(application = android.app.Application.class)
public class GattConnectionFrameTest {

    private final List<BLEFrame> frames = new ArrayList<>();
    private final List<Exception> errors = new ArrayList<>();
    private BluetoothGatt gatt;
    private GattConnection connection;
    private BluetoothGattCharacteristic dataExchange;
    private int completions;

    @Before
    public void setUp() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        gatt = ShadowBluetoothGatt.newInstance(device);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("6e65df85-2e4f-4d72-adf5-d41d46eedf88"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        dataExchange = new BluetoothGattCharacteristic(GattUuids.dataExchangeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(dataExchange);
        shadowOf(gatt).addDiscoverableService(service);
        gatt.discoverServices();

        connection = new GattConnection(null, null);
        // Shadow-driven events such as write results now reach the connection's own callback.
        shadowOf(gatt).setGattCallback(connection.getGattCallback());
        connection.setGatt(gatt);
        connection.setPeripheral(new BLEPeripheral(device, -50));
        // This pending request receives the frames the tests notify, so tests without their own
        // write still find them in frames.
        connection.writeData(GattUuids.dataExchangeUuid, new BLEFrame(BLEFrame.TYPE_COMMAND, GatewayCommand.READ_DDV_FROM_EEPROM.toBytes()).convertToByteArray(),
                new GattConnection.TransceiveCallback() {
                    @Override
                    public void onFrameReceived(BLEFrame response) {
                        frames.add(response);
                    }

                    @Override
                    public void onError(Exception exception) {
                        errors.add(exception);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void notifyChunks(byte[] frame, int chunkSize) {
        // The last slice is shorter when the frame length is not a multiple of chunkSize. Each
        // slice is delivered synchronously as one characteristic change.
        for (int offset = 0; offset < frame.length; offset += chunkSize) {
            dataExchange.setValue(Arrays.copyOfRange(frame, offset, Math.min(frame.length, offset + chunkSize)));
            connection.getGattCallback().onCharacteristicChanged(gatt, dataExchange);
        }
    }

    private GattConnection.TransceiveCallback recorder() {
        return new GattConnection.TransceiveCallback() {
            @Override
            public void onFrameReceived(BLEFrame response) {
                frames.add(response);
            }

            @Override
            public void onError(Exception exception) {
                errors.add(exception);
            }

            @Override
            public void onComplete() {
                completions++;
            }
        };
    }

    private static byte[] payload(int length) {
        byte[] payload = new byte[length];
        for (int i = 0; i < length; i++) {
            // The cast keeps the low eight bits, so i = 40 gives 280 and stores 24. These varying
            // bytes make a misordered or truncated join fail the array comparison.
            payload[i] = (byte) (i * 7);
        }
        return payload;
    }

    @Test
    public void frameInOneChunkIsReceived() {
        notifyChunks(new BLEFrame(BLEFrame.TYPE_COMMAND, payload(12)).convertToByteArray(), 50);

        assertEquals(1, frames.size());
        assertArrayEquals(payload(12), frames.get(0).getData());
    }

    @Test
    public void frameSplitIntoChunksIsJoined() {
        // With 20-byte slices the serialized frame arrives in several notifications, which must be
        // joined into exactly one frame.
        notifyChunks(new BLEFrame(BLEFrame.TYPE_COMMAND, payload(120)).convertToByteArray(), 20);

        assertEquals(1, frames.size());
        assertEquals(BLEFrame.TYPE_COMMAND, frames.get(0).getType());
        assertArrayEquals(payload(120), frames.get(0).getData());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void damagedFrameIsReportedAsError() {
        byte[] frame = new BLEFrame(BLEFrame.TYPE_COMMAND, payload(120)).convertToByteArray();
        // Flipping the lowest bit of a byte in the middle of the frame must make reassembly reject
        // it and report a frame exception instead of delivering data.
        frame[60] ^= 0x01;

        notifyChunks(frame, 20);

        assertTrue(frames.isEmpty());
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof BLEFrameException);
    }

    @Test
    public void answerAfterALinkDropInTheMiddleOfAFrameIsReceivedWhole() {
        // Only the first 40 bytes of a frame arrive before the link drops, which leaves a
        // half-read frame behind.
        notifyChunks(Arrays.copyOf(new BLEFrame(BLEFrame.TYPE_COMMAND, payload(120)).convertToByteArray(), 40), 20);
        connection.setActive(true);
        // The OTA controller is a singleton kept across tests, so its reboot mode is set
        // explicitly before the disconnect is handled.
        OtaController.getInstance().rebootMode = OtaImages.RebootMode.OTA_NONE;
        // The proxy answers every listener call with null, giving the disconnect handling a
        // listener that does nothing.
        connection.setListener((BLECentralController2.CentralListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BLECentralController2.CentralListener.class}, (proxy, method, args) -> null));
        connection.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);

        connection.writeData(GattUuids.dataExchangeUuid, new BLEFrame(BLEFrame.TYPE_COMMAND, GatewayCommand.READ_DDV_FROM_EEPROM.toBytes()).convertToByteArray(), recorder());
        // Exactly one 30-byte frame is expected, so the 40 stale bytes must have been discarded
        // instead of being put in front of the new answer.
        notifyChunks(new BLEFrame(BLEFrame.TYPE_COMMAND, payload(30)).convertToByteArray(), 20);

        assertEquals(1, frames.size());
        assertArrayEquals(payload(30), frames.get(0).getData());
    }

    @Test
    public void chunkWriteWithAFailedStatusIsReportedAsError() {
        // The radio's answer to the first chunk is given below.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        connection.writeData(GattUuids.dataExchangeUuid, new BLEFrame(BLEFrame.TYPE_COMMAND, payload(120)).convertToByteArray(), recorder());

        connection.getGattCallback().onCharacteristicWrite(gatt, dataExchange, BluetoothGatt.GATT_FAILURE);

        // The error count covers both the setUp callback and the recorder, and no completion may
        // follow a failed chunk.
        assertEquals(1, errors.size());
        assertEquals(0, completions);
    }
}
