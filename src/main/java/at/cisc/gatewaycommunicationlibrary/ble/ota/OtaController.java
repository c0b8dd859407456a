/*
 * Drives an over-the-air update of a gateway as a state machine. It chooses what to flash from the
 * peripheral's metadata flags, then steps through the begin, upload, done, next and end states.
 * The one shared instance holds the connection, images and listener, plus the public target,
 * update type and reboot mode fields that changeState reads and rewrites. setGattConnection and
 * setPeripheralManager must therefore run before start. Each state either recurses straight into
 * the next one or moves on from a write callback, while OTA_NEXT and OTA_END stop and wait for
 * another changeState call. Upload errors go out through the listener as a 0x01 abort command.
 */
package at.cisc.gatewaycommunicationlibrary.ble.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.util.Log;

import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.Metadata;
import at.cisc.gatewaycommunicationlibrary.ble.BLECentralController2;
import at.cisc.gatewaycommunicationlibrary.ble.BLEFrame;
import at.cisc.gatewaycommunicationlibrary.ble.ConnectMode;
import at.cisc.gatewaycommunicationlibrary.ble.GatewayCommand;
import at.cisc.gatewaycommunicationlibrary.ble.GattConnection;
import at.cisc.gatewaycommunicationlibrary.ble.impl.GattUuids;
import at.cisc.gatewaycommunicationlibrary.utils.FirmwareUtils;

public class OtaController {
    private static final String TAG = "b";

    /**
     * Created eagerly when the class loads; every caller of getInstance shares this object and its
     * mutable update state.
     */
    private static OtaController instance = new OtaController();

    private GattConnection gattConnection;
    private BLEPeripheral peripheral;
    private BLECentralController2 peripheralManager;
    private BluetoothDevice device;
    private OtaImages.OtaState state;
    private OtaListener listener;
    private OtaImages images;
    /**
     * Selects which image changeState uploads. start picks it, OTA_NEXT switches it from stack to
     * app, and OTA_END switches it to gateway firmware for a complete update.
     */
    public OtaImages.ImageTarget target;
    public OtaImages.UpdateType updateType;
    /**
     * Read in OTA_BEGIN to decide whether the begin write leads straight to the upload. OTA_DONE,
     * OTA_NEXT and OTA_END overwrite it.
     */
    public OtaImages.RebootMode rebootMode;
    /**
     * Set to true only by start, when a stack update is required, no gateway firmware update is
     * flagged and the metadata reports DFU mode.
     */
    public boolean dfuModeActive = false;


    private OtaController() {
    }

    public static OtaController getInstance() {
        return instance;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Set the instance of the {@link GattConnection} to the manager.
     */
    public void setGattConnection(GattConnection gattConnection) {
        this.gattConnection = gattConnection;
    }

    public void setPeripheralManager(BLECentralController2 peripheralManager) {
        this.peripheralManager = peripheralManager;
    }


    /**
     * Do next process
     * depend on current mode
     * and current state
     */
    public void changeState(OtaImages.OtaState newState) {
        // The field is assigned before the switch, so any nested changeState call below overwrites
        // it. Callbacks that run later therefore see the newest state, not the one that scheduled
        // them.
        state = newState;
        Log.d(TAG, "OTA >>> change state: " + state);

        switch (state) {
            // Preparation and begin run back to back in one call; OTA_INIT never waits for
            // anything before entering OTA_BEGIN.
            case OTA_INIT:
                peripheralManager.prepareOta();
                changeState(OtaImages.OtaState.OTA_BEGIN);
                break;

            case OTA_BEGIN:

                if (target == OtaImages.ImageTarget.OTA_GW_FW) {
                    //there's no begin command for GW firmware
                    changeState(OtaImages.OtaState.OTA_UPLOAD);
                } else {
                    // For stack or app images, writing 0x00 to the OTA control characteristic
                    // starts the transfer. The error callback does nothing, so the state then
                    // stays at OTA_BEGIN.
                    gattConnection .writeData(GattUuids.otaControlUuid, new byte[]{0x00}, new GattConnection.TransceiveCallback() {
                        @Override
                        public void onComplete() {
                            // Only DFU mode continues to the upload here. With OTA_NONE the mode
                            // becomes OTA_DFU_REBOOT_MODE and the state stays at OTA_BEGIN; any
                            // other mode leaves both unchanged.
                            if (rebootMode == OtaImages.RebootMode.OTA_DFU_MODE) {
                                changeState(OtaImages.OtaState.OTA_UPLOAD);
                            } else if (rebootMode == OtaImages.RebootMode.OTA_NONE) {
                                rebootMode = OtaImages.RebootMode.OTA_DFU_REBOOT_MODE;
                            }
                        }

                        @Override
                        public void onFrameReceived(BLEFrame bleFrame) {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                }
                break;

            case OTA_UPLOAD:
                if (target == OtaImages.ImageTarget.OTA_BLE_STACK) {

                    // Each upload branch first sets the reconnect mode back to normal when a
                    // connection is present.
                    if (gattConnection != null) {
                        gattConnection.setReconnectMode(ConnectMode.NORMAL_MODE);
                    }
                    // Only completion of the whole image moves on to OTA_DONE. An error leaves the
                    // state at OTA_UPLOAD and sends the 0x01 abort.
                    gattConnection.writeDataWithDelay(GattUuids.otaDataUuid, images.getStackImage(), new GattConnection.TransceiveCallback() {
                        @Override
                        public void onComplete() {
                            changeState(OtaImages.OtaState.OTA_DONE);
                        }

                        @Override
                        public void onFrameReceived(BLEFrame bleFrame) {
                        }

                        @Override
                        public void onError(Exception e) {
                            listener.writeAbortCommand(new byte[]{(byte) 0x01});
                        }
                    }, 30);

                } else if (target == OtaImages.ImageTarget.OTA_BLE_APP) {

                    if (gattConnection != null) {
                        gattConnection.setReconnectMode(ConnectMode.NORMAL_MODE);
                    }
                    // Follows the same flow as the stack upload but with the app image and the
                    // same delay argument: completion moves to OTA_DONE and an error sends the
                    // 0x01 abort.
                    gattConnection.writeDataWithDelay(GattUuids.otaDataUuid, images.getAppImage(), new GattConnection.TransceiveCallback() {
                        @Override
                        public void onComplete() {
                            changeState(OtaImages.OtaState.OTA_DONE);
                        }

                        @Override
                        public void onFrameReceived(BLEFrame bleFrame) {
                        }

                        @Override
                        public void onError(Exception e) {
                            listener.writeAbortCommand(new byte[]{(byte) 0x01});
                        }
                    }, 30);
                } else if (target == OtaImages.ImageTarget.OTA_GW_FW) {

                    if (gattConnection != null) {
                        gattConnection.setReconnectMode(ConnectMode.NORMAL_MODE);
                    }

                    // Gateway firmware is wrapped in a gateway command frame and sent as a single
                    // write to the data-exchange characteristic, not the OTA data characteristic,
                    // with no begin step.
                    byte[] payload = FirmwareUtils.buildFirmwarePayload(images.getGwFirmware());

                    // Gateway firmware versions 1.0.x and 1.1.0 expect the legacy payload format
                    String[] fwVersion = peripheral.getMetadata().getFwVersion().split("\\.");
                    // The version is split on dots. "1.0.7" and "1.1.0" choose the legacy builder,
                    // with the image length cast to short. "1.1.2", "2.0.0" and a two-part "1.0"
                    // keep the standard payload, because fewer than three parts fails the length
                    // check.
                    if (fwVersion.length >= 3 && fwVersion[0].equals("1") && (fwVersion[1].equals("0") || fwVersion[1].equals("1") && fwVersion[2].equals("0"))) {
                        payload = FirmwareUtils.buildLegacyFirmwarePayload(images.getGwFirmware(), (short) images.getGwFirmware().length);
                    }

                    BLEFrame bleFrame = new BLEFrame((byte) 1, GatewayCommand.WRITE_GATEWAY_FIRMWARE.toBytesWithPayload(payload));
                    byte[] array = bleFrame.convertToByteArray();
                    // The frame is aborted instead of written when its array is more than 100
                    // bytes longer than the raw image, or when the array or frame length exceeds
                    // 92000. For a 50000-byte image, a 50101-byte array already aborts.
                    if ((array.length > images.getGwFirmware().length + 100) || array.length > 92000 || bleFrame.getLength() > 92000) {
                        listener.writeAbortCommand(new byte[]{(byte)0x01});
                    } else {
                        // Completion moves to OTA_DONE, which for gateway firmware sends the
                        // reboot command through the listener.
                        gattConnection.writeData(GattUuids.dataExchangeUuid, array, new GattConnection.TransceiveCallback() {
                            @Override
                            public void onComplete() {
                                changeState(OtaImages.OtaState.OTA_DONE);
                            }

                            @Override
                            public void onFrameReceived(BLEFrame bleFrame) {
                            }

                            @Override
                            public void onError(Exception e) {
                                listener.writeAbortCommand(new byte[]{(byte) 0x01});
                            }
                        });
                    }

                }
                break;

            case OTA_DONE:

                // Gateway firmware finishes at once: it sends a reboot command, sets the reboot
                // mode and clears updateType, with no control write for this target.
                if (target == OtaImages.ImageTarget.OTA_GW_FW) {
                    listener.writeRebootCommand(new byte[]{0x00});
                    rebootMode = OtaImages.RebootMode.OTA_NORMAL_REBOOT_MODE;
                    updateType = null;

                } else {
                    // Writing 0x03 ends the image. After the stack comes the app via OTA_NEXT;
                    // after the app comes OTA_END. A failure is logged and, before the write has
                    // completed, sends the 0x01 abort.
                    gattConnection.writeData(GattUuids.otaControlUuid, new byte[]{0x03}, new GattConnection.TransceiveCallback() {
                        @Override
                        public void onComplete() {
                            Log.d(TAG, "OTA end write complete");

                            // Only stack and app targets go on from here. After a stack image,
                            // OTA_NEXT switches the target to the app image.
                            if (target == OtaImages.ImageTarget.OTA_BLE_STACK) {
                                changeState(OtaImages.OtaState.OTA_NEXT);
                            } else if (target == OtaImages.ImageTarget.OTA_BLE_APP) {
                                changeState(OtaImages.OtaState.OTA_END);
                            }
                        }

                        @Override
                        public void onFrameReceived(BLEFrame bleFrame) {
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.d(TAG, "OTA end write error " + e);
                            // Because state is shared, an error that arrives after another
                            // changeState call has moved past OTA_DONE sends no abort.
                            if (state == OtaImages.OtaState.OTA_DONE)
                                listener.writeAbortCommand(new byte[]{(byte) 0x01});
                        }
                    });
                }

                break;

            case OTA_NEXT: {
                // Leaves the state at OTA_NEXT without calling changeState; it only prepares the
                // target and reboot mode for the app image upload.
                rebootMode = OtaImages.RebootMode.OTA_DFU_REBOOT_MODE;
                target = OtaImages.ImageTarget.OTA_BLE_APP;

                //disconnect from the gateway before the app image is uploaded
                BluetoothGatt gatt = gattConnection.getGatt();
                if (gatt != null) {
                    gatt.disconnect();
                }
            }
                break;

            case OTA_END:
                // A BLE-only update reboots the device now. A complete update sets the target to
                // gateway firmware for a following upload pass. OTA_FW_UPDATE changes nothing
                // here.
                if (updateType == OtaImages.UpdateType.OTA_BLE_SOFTWARE_UPDATE) {
                    rebootMode = OtaImages.RebootMode.OTA_NORMAL_REBOOT_MODE;
                    listener.writeRebootCommand(new byte[]{0x00});
                } else if (updateType == OtaImages.UpdateType.OTA_COMPLETE_SOFTWARE_UPDATE) {
                    rebootMode = OtaImages.RebootMode.OTA_NORMAL_REBOOT_MODE;
                    target = OtaImages.ImageTarget.OTA_GW_FW;
                } else if (updateType == OtaImages.UpdateType.OTA_FW_UPDATE) {
                }
                Log.d(TAG, "LibraryConstants.COMPLETE_SOFTWARE_UPDATE_MODE " + rebootMode + " " + target + " " + updateType);
                // Every update type ends here with the peripheral disconnected, after the reboot
                // command in the cases that send one.
                peripheralManager.disconnectPeripheral();
                break;

            // These states have no action in this controller.
            case OTA_CONNECT:
            case OTA_FIND_SERICES_CHARS:
            default:
                break;
        }
    }

    /**
     * Resets dfuModeActive and target, and stores the images, listener and peripheral for
     * changeState. updateType and rebootMode are not reset, so they keep earlier values when no
     * flag asks for an update.
     */
    public void start(OtaImages images, BLEPeripheral peripheral, OtaListener listener) {
        this.dfuModeActive = false;
        this.listener = listener;
        this.images = images;
        this.device = peripheral.getPeripheral();
        this.peripheral = peripheral;
        this.target = null;
        boolean udpate = false;

        //set normal mode
        if (this.gattConnection != null) {
            gattConnection.setReconnectMode(ConnectMode.NORMAL_MODE);
        }

        //check ble stack flag
        if (peripheral.getMetadata().getBleSoftwareUpdateFlag() == Metadata.BLESoftwareUpdate.BLE_STACK_UPDATE_REQUIRED) {
            // The stack flag is checked first. When it is set, the stack image goes first and the
            // app follows via OTA_NEXT; a pending gateway firmware update, or DFU mode, makes it a
            // complete update.
            udpate = true;

            if(peripheral.getMetadata().getGatewayFirmwareUpdateFlag() == Metadata.GatewayFirmwareUpdate.FIRMWARE_UPDATE_REQUIRED) {
                updateType = OtaImages.UpdateType.OTA_COMPLETE_SOFTWARE_UPDATE;
            } else if (!peripheral.getMetadata().isDfuModeActive()) {
                updateType = OtaImages.UpdateType.OTA_BLE_SOFTWARE_UPDATE;
            } else {
                dfuModeActive = true;
                //complete software update in dfu mode
                updateType = OtaImages.UpdateType.OTA_COMPLETE_SOFTWARE_UPDATE;
            }

            target = OtaImages.ImageTarget.OTA_BLE_STACK;

        } else if (peripheral.getMetadata().getBleSoftwareUpdateFlag() == Metadata.BLESoftwareUpdate.BLE_APP_UPDATE_REQUIRED) {
            //check ble app flag
            udpate = true;
            // With only the app flag set, the stack is skipped, and a pending gateway firmware
            // update still makes it a complete update.
            if(peripheral.getMetadata().getGatewayFirmwareUpdateFlag() == Metadata.GatewayFirmwareUpdate.FIRMWARE_UPDATE_REQUIRED) {
                //complete software update
                updateType = OtaImages.UpdateType.OTA_COMPLETE_SOFTWARE_UPDATE;

            } else {
                updateType = OtaImages.UpdateType.OTA_BLE_SOFTWARE_UPDATE;
            }
            target = OtaImages.ImageTarget.OTA_BLE_APP;

        } else if (peripheral.getMetadata().getGatewayFirmwareUpdateFlag() == Metadata.GatewayFirmwareUpdate.FIRMWARE_UPDATE_REQUIRED) {
            //check gw firmware flag
            udpate = true;
            // The gateway firmware flag is checked last, so firmware is flashed on its own only
            // when neither BLE flag is set.
            updateType = OtaImages.UpdateType.OTA_FW_UPDATE;
            target = OtaImages.ImageTarget.OTA_GW_FW;
        }
        // Nothing starts when no flag asks for an update, and state keeps its previous value.
        if (udpate) {
            //Kick off OTA
            changeState(OtaImages.OtaState.OTA_INIT);
        }
    }

    public OtaImages.OtaState getState() {
        return state;
    }

    /**
     * Receives the command bytes the controller wants sent: 0x00 for reboot and 0x01 for abort.
     */
    public interface OtaListener {
        void writeRebootCommand(byte[] payload);

        void writeAbortCommand(byte[] payload);
    }
}
