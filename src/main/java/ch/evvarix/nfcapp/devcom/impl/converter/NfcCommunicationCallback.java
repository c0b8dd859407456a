/*
 * Reacts to BLE communication events for the linked converter. A tag type change either clears the
 * current tag or queues a UUID read on the connection's single-thread executor. A successful read
 * installs a new tag and reports it on the UI side, while any of three failure kinds restarts NFC.
 * A battery report from 1 to 20 while not charging raises the low-battery notice once per
 * connection request.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import at.cisc.gatewaycommunicationlibrary.acl.BLECentralController;
import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.Metadata;
import at.cisc.gatewaycommunicationlibrary.acl.exception.BLECommunicationException;
import at.cisc.gatewaycommunicationlibrary.acl.exception.ConverterException;
import at.cisc.gatewaycommunicationlibrary.acl.exception.NFCChipException;

import ch.evvarix.nfcapp.devcom.impl.TagType;

import com.google.common.io.BaseEncoding;

public final class NfcCommunicationCallback implements BLECentralController.BluetoothLECommunicationCallback {

    final BluetoothConverterConnection connection;

    @Override
    public void onNFCTagTypeChanged(char nfcTagType) {
        TagType type;
        BluetoothConverterConnection.LOG.debug("onNfcTagTypeChanged: %c", nfcTagType);
        // 'A', 'B' and 'N' each map to a tag type and start a UUID read. '-' only clears the tag,
        // and any other character clears it and restarts NFC.
        switch (nfcTagType) {
            case 'A':
                type = TagType.AMS;
                break;
            case 'B':
                type = TagType.PANASONIC;
                break;
            case 'N':
                type = TagType.NXP;
                break;
            case '-':
                this.connection.setTag(null);
                return;
            default:
                this.connection.setTag(null);
                this.connection.restartNfc();
                return;
        }
        submitTagRequest(type);
    }

    private final void submitTagRequest(TagType tagType) {
        // Queued on the shared executor, so the read runs after any NFC enable or disable already
        // submitted.
        this.connection.executor.submit(new TagUuidRequestTask(this, tagType));
    }

    /**
     * Runs on the executor thread and reads targetBlePeripheral as it is at that moment, not as it
     * was when the event arrived.
     */
    final void readTagUuid(TagType tagType) {
        BluetoothConverterConnection bluetoothConverterConnection;
        Runnable restartNfcOnBleError;
        try {
            // Keeps the catch clauses valid even if the call declares none of these exceptions
            if (false) {
                throw (ConverterException) null;
            }
            if (false) {
                throw (BLECommunicationException) null;
            }
            if (false) {
                throw (NFCChipException) null;
            }
            BluetoothConverterConnection.LOG.debug("Requesting UUID of NFC tag");
            BLEPeripheral blePeripheral = this.connection.targetBlePeripheral;
            byte[] tagUuid = blePeripheral.requestNFCTagUUID();
            // Upper-case hex; for example, the bytes 0x04 and 0xA1 give "04A1".
            String tagUuidHex = BaseEncoding.base16().encode(tagUuid);
            BluetoothConverterConnection.LOG.debug("Tag UUID request suceeded: %s", tagUuidHex);
            BleConverterPeripheral tag = new BleConverterPeripheral(this.connection.targetBlePeripheral, tagUuidHex, tagType);
            // setTag deactivates the previous tag and cancels the power-saving timer before the
            // new tag is reported.
            this.connection.setTag(tag);
            this.connection.runOnUiThread(new ConnectedTagRunnable(this, tag));
            return;
        } catch (ConverterException e) {
            BluetoothConverterConnection.LOG.debug("Tag UUID request has failed: %s. Restarting NFC connection", e);
            bluetoothConverterConnection = this.connection;
            restartNfcOnBleError = new RestartOnConverterError(this);
        } catch (BLECommunicationException e2) {
            BluetoothConverterConnection.LOG.debug("Tag UUID request has failed: %s. Restarting NFC connection", e2);
            bluetoothConverterConnection = this.connection;
            restartNfcOnBleError = new RestartOnBleError(this);
        } catch (NFCChipException e3) {
            BluetoothConverterConnection.LOG.debug("Tag UUID request has failed: %s. Restarting NFC connection", e3);
            bluetoothConverterConnection = this.connection;
            restartNfcOnBleError = new RestartOnNfcChipError(this);
        }
        // Each failure kind has its own runnable, but all three call restartNfc through
        // runOnUiThread.
        bluetoothConverterConnection.runOnUiThread(restartNfcOnBleError);
    }

    @Override
    public void onBatteryLevelChanged(int i) {
        BluetoothConverterConnection.LOG.debug("onBatteryLevelChanged: %d%%", i);
        if (this.connection.targetBlePeripheral == null || this.connection.targetBlePeripheral.getMetadata() == null) {
            BluetoothConverterConnection.LOG.debug("Ignoring battery change callback because target peripheral or metadata are not known", i);
            return;
        }
        Metadata metadata = this.connection.targetBlePeripheral.getMetadata();
        boolean battCharging = metadata.isBattCharging();
        // Notifies only for levels 1 to 20, when not charging, and only the first time. For
        // example, 15 notifies, a later 10 is ignored until connectToConverter clears the flag,
        // and 0 or 21 is always ignored.
        if (1 <= i && 20 >= i && !battCharging && this.connection.batteryNotified.compareAndSet(false, true)) {
            this.connection.runOnUiThread(new LowBatteryRunnable(this));
        }
    }

    NfcCommunicationCallback(BluetoothConverterConnection bluetoothConverterConnection) {
        this.connection = bluetoothConverterConnection;
    }
}
