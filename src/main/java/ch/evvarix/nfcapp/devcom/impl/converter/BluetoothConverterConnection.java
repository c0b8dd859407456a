/*
 * Keeps one BLE link to a converter device and switches the converter's NFC reader on and off over
 * it. App requests (discovery, connect, enable or disable NFC) and events from the BLE
 * controller's connection callback both update the same atomic flags, the target converter and
 * peripheral, and the discovered map. NFC commands run in order on a single-thread executor, and
 * connection-listener calls go through runOnUiThread. Enabling NFC starts a 30-second timer that
 * pauses the listener and turns NFC off again unless a tag arrives first. A lost link clears the
 * peripheral, flags and tag but keeps the target converter, so scanning can reconnect.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import at.cisc.gatewaycommunicationlibrary.acl.BLECentralController;
import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.ScanMode;
import at.cisc.gatewaycommunicationlibrary.acl.exception.BLELinkException;

import ch.evvarix.nfcapp.devcom.impl.DeviceComImpl;

import ch.ergon.android.util.AppLog;
import ch.ergon.android.util.Stopwatch;

import com.google.common.collect.FluentIterable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public class BluetoothConverterConnection {

    public static final Companion Companion = new Companion(null);
    /**
     * Package-visible so NfcCommunicationCallback logs through the same tag.
     */
    static final AppLog.TaggedLogger LOG = new AppLog.TaggedLogger(BluetoothConverterConnection.class);

    private final BluetoothAdapter bluetoothAdapter;
    private final BLECentralController bleCentralController;
    private final ConverterFirmwareUpdater converterSoftwareManager;
    private final Handler uiThreadHandler;
    /**
     * Peripheral that is linked or being linked to. NfcCommunicationCallback reads it on the
     * executor thread, and it is null after a disconnect.
     */
    BLEPeripheral targetBlePeripheral;
    private BleConverterPeripheral nfcTag;
    /**
     * Converter the app asked for. Only disconnect() clears it, so it survives link drops, which
     * is what lets onDidDisconnectPeripheral scan again and onDiscoverPeripherals reconnect.
     */
    private ConverterInfo targetConverter;
    /**
     * One worker thread, so NFC enable and disable commands and tag UUID reads run one at a time,
     * in submission order and off the UI thread.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    final DeviceComImpl nfcComm;
    /**
     * NO_OP2 is the sentinel for "no discovery running"; isDiscovering compares against it by
     * identity.
     */
    private DiscoveryListener discoveryListener = DiscoveryListener.NO_OP2;
    private StateVisitor connectionListener = StateVisitor.NO_OP;
    /**
     * The flags change through compareAndSet, so repeated start/stop or enable/disable requests
     * take effect only once.
     */
    private final AtomicBoolean scanning = new AtomicBoolean(false);
    private final AtomicBoolean connected = new AtomicBoolean(false);
    private final AtomicBoolean nfcEnabled = new AtomicBoolean(false);
    /**
     * Cleared on each new connection request and set by the first low-battery report, so the
     * warning appears at most once per request.
     */
    final AtomicBoolean batteryNotified = new AtomicBoolean(false);
    /**
     * Last reported scan result, keyed by converter. It is replaced only when a report passes the
     * rate limit and differs, and it is emptied when discovery starts or stops.
     */
    private Map<ConverterInfo, ? extends BLEPeripheral> discoveredConverters = MapsKt.emptyMap();
    /**
     * Restarted by every connectToConverter call; isRateLimitPassed measures from it.
     */
    private final Stopwatch scanTimer = Stopwatch.Companion.createUnstarted();
    private final BLECentralController.BluetoothLEConnectionCallback connectionCallback = new BLECentralController.BluetoothLEConnectionCallback() {
        @Override
        public void onDidConnectPeripheral(BLEPeripheral blePeripheral) {
            // The new peripheral replaces whatever was stored, and NFC counts as off until
            // enableNfc is called.
            targetBlePeripheral = blePeripheral;
            LOG.debug("onDidConnectPeripheral: %s", blePeripheral);
            connected.set(true);
            nfcEnabled.set(false);
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    getConnectionListener().start();
                }
            });
            // While a discovery listener is set, the list is sent again (now including this
            // peripheral) and scanning is requested from the controller directly, which leaves the
            // scanning flag unchanged.
            if (isDiscovering()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        notifyDiscoveryListener();
                    }
                });
                bleCentralController.beginScanning(ScanMode.SELECTION);
            }
        }

        @Override
        public void onDidDisconnectPeripheral() {
            LOG.debug("onDidDisconnectPeripheral");
            handleConverterDisconnected();
            // targetConverter is still set only when the link dropped without disconnect(), which
            // clears it first. Scanning then lets onDiscoverPeripherals reconnect once the
            // converter is seen again.
            if (targetConverter != null) {
                startScanning();
            }
        }

        @Override
        public void onTryToReconnectPeripheral() {
            LOG.debug("onTryToReconnectPeripheral");
            // Link state is cleared, but no scan is started here.
            handleConverterDisconnected();
        }

        @Override
        public void onDiscoverPeripherals(ArrayList<BLEPeripheral> arrayList, BLEPeripheral blePeripheral) {
            // Keeps peripherals with a positive battery level and keys them by ConverterInfo. A
            // null list counts as empty, and two peripherals with equal ConverterInfo make
            // uniqueIndex throw IllegalArgumentException.
            Map<ConverterInfo, BLEPeripheral> uniqueIndex = FluentIterable
                    .from(arrayList != null ? arrayList : CollectionsKt.<BLEPeripheral>emptyList())
                    .filter(HasBatteryLevelPredicate.INSTANCE)
                    .uniqueIndex(PeripheralToConverterFunction.INSTANCE);
            // The map is replaced only when it is also reported, so for 3 seconds after a connect
            // request discoveredConverters keeps its older contents.
            if (isRateLimitPassed() && hasConvertersChanged(discoveredConverters, uniqueIndex)) {
                LOG.debug("Discovered converters: %s", uniqueIndex);
                discoveredConverters = uniqueIndex;
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        notifyDiscoveryListener();
                    }
                });
            }
            // Reconnect path: with a target set but no link, the target is looked up in this
            // batch, and a batch without it leaves targetBlePeripheral null. Scanning stops only
            // when no discovery listener still needs it.
            if (targetConverter != null && !connected.get()) {
                targetBlePeripheral = uniqueIndex.get(targetConverter);
                if (targetBlePeripheral != null) {
                    LOG.debug("Trying to connect to discovered %s: %s", targetConverter, targetBlePeripheral);
                    if (!isDiscovering()) {
                        stopScanning();
                    }
                    bleCentralController.tryToConnectPeripheral(targetBlePeripheral);
                }
            }
        }

        @Override
        public void onWillConnectPeripheral(BLEPeripheral blePeripheral) {
            LOG.debug("onWillConnectPeripheral: %s", blePeripheral);
        }
    };
    /**
     * Handles tag and battery events by reaching back into this object's package-visible fields.
     */
    private final BLECentralController.BluetoothLECommunicationCallback communicationCallback = new NfcCommunicationCallback(this);
    /**
     * A single instance, so the handler can remove exactly this callback when the timer is
     * rescheduled or cancelled.
     */
    private final Runnable powerSavingRunnable = new Runnable() {
        @Override
        public final void run() {
            switchToPowerSavingMode();
        }
    };

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Runs 30 seconds after enableNfc unless cancelled. The listener is told to pause, then
     * disableNfc queues the disable, which is ignored if NFC is already off.
     */
    private final void switchToPowerSavingMode() {
        LOG.debug("Switching to converter power saving mode by turning off NFC");
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                getConnectionListener().pause();
            }
        });
        disableNfc();
    }

    /**
     * Shared by both disconnect callbacks and disconnect(). It drops the peripheral and flags,
     * cancels the power-saving timer, deactivates the current tag and tells the listener to
     * resume; targetConverter is not touched.
     */
    private final void handleConverterDisconnected() {
        targetBlePeripheral = null;
        connected.set(false);
        nfcEnabled.set(false);
        cancelPowerSavingSchedule();
        setTag(null);
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                getConnectionListener().resume();
            }
        });
    }

    /**
     * The comparison is order-sensitive: the same converters in a different iteration order count
     * as changed. Name and battery level are compared as well as equality, so a battery change
     * alone triggers a new report. Equal sizes keep newKeys.next() in range.
     */
    private final boolean hasConvertersChanged(Map<ConverterInfo, ? extends BLEPeripheral> oldConverters, Map<ConverterInfo, ? extends BLEPeripheral> newConverters) {
        if (oldConverters.size() != newConverters.size()) {
            return true;
        }
        Iterator<ConverterInfo> oldKeys = oldConverters.keySet().iterator();
        Iterator<ConverterInfo> newKeys = newConverters.keySet().iterator();
        while (oldKeys.hasNext()) {
            ConverterInfo oldConverter = oldKeys.next();
            ConverterInfo newConverter = newKeys.next();
            if (!Objects.equals(oldConverter, newConverter) || !Objects.equals(oldConverter.getName(), newConverter.getName()) || oldConverter.getBatteryLevel() != newConverter.getBatteryLevel()) {
                return true;
            }
        }
        return false;
    }

    private final boolean isDiscovering() {
        return this.discoveryListener != DiscoveryListener.NO_OP2;
    }

    private final boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = this.bluetoothAdapter;
        return adapter != null && adapter.isEnabled();
    }

    private final void notifyDiscoveryListener() {
        Set<ConverterInfo> set;
        // The target is added so the linked converter stays listed even when the last reported map
        // lacks it. Example: discovered {A, B} with target A gives {A, B}, and with target C gives
        // {A, B, C}.
        if (this.targetBlePeripheral != null) {
            set = SetsKt.plus(this.discoveredConverters.keySet(), new ConverterInfo(this.targetBlePeripheral));
        } else {
            set = this.discoveredConverters.keySet();
        }
        this.discoveryListener.onDevicesFound(CollectionsKt.toList(set));
    }

    final void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, in step with the caller. From any other
        // thread it is posted to uiThreadHandler and runs later.
        if (isOnMainThread()) {
            runnable.run();
        } else {
            this.uiThreadHandler.post(runnable);
        }
    }

    private final void scheduleSwitchToPowerSavingMode() {
        LOG.debug("Scheduling switch to converter power saving mode in %s ms", 30000);
        // Removing before posting keeps only one switch pending, so each enableNfc call restarts
        // the 30000 ms countdown instead of adding a second one.
        this.uiThreadHandler.removeCallbacks(this.powerSavingRunnable);
        this.uiThreadHandler.postDelayed(this.powerSavingRunnable, 30000);
    }

    /**
     * Called from the executor thread as well as from the callbacks. The old tag is deactivated
     * before it is replaced. A new tag cancels the power-saving timer so NFC stays on while a tag
     * is present, but clearing the tag does not restart the timer.
     */
    final void setTag(BleConverterPeripheral bleConverterPeripheral) {
        BleConverterPeripheral previousTag = this.nfcTag;
        if (previousTag != null) {
            previousTag.setActive(false);
        }
        this.nfcTag = bleConverterPeripheral;
        if (bleConverterPeripheral != null) {
            cancelPowerSavingSchedule();
        }
    }

    // Discovery changes are only reported if no connection was requested within the last 3 seconds.
    private final boolean isRateLimitPassed() {
        return !this.scanTimer.isRunning() || this.scanTimer.elapsed(TimeUnit.SECONDS) >= 3;
    }

    private final void startScanning() {
        // Needs Bluetooth on and the flag moving from false to true, so when two calls overlap
        // only one begins scanning.
        if (!isBluetoothEnabled() || !this.scanning.compareAndSet(false, true)) {
            LOG.debug("Ignoring request to start scanning (bluetoothEnabled=%s, isScanning=%s)", Boolean.valueOf(isBluetoothEnabled()), this.scanning.get());
            return;
        }
        LOG.debug("Started scanning");
        this.bleCentralController.beginScanning(ScanMode.SELECTION);
    }

    private final void stopScanning() {
        // Only a call that finds the flag true stops the controller; any other call is logged and
        // ignored.
        if (!this.scanning.compareAndSet(true, false)) {
            LOG.debug("Ignoring request to stop scanning (bluetoothEnabled=%s, isScanning=%s)", Boolean.valueOf(isBluetoothEnabled()), this.scanning.get());
            return;
        }
        this.bleCentralController.stopScanningForDevice();
        LOG.debug("Stopped scanning");
    }

    private final void cancelPowerSavingSchedule() {
        LOG.debug("Cancelling scheduled switch to converter power saving mode");
        this.uiThreadHandler.removeCallbacks(this.powerSavingRunnable);
    }

    public final void disableNfc() {
        // The nfcEnabled flag flips here, synchronously, so an enableNfc that follows (as in
        // restartNfc) already sees NFC off.
        if (this.targetBlePeripheral != null && isBluetoothEnabled() && this.nfcEnabled.compareAndSet(true, false)) {
            // Captured now because a disconnect can clear targetBlePeripheral before the executor
            // runs the task.
            final BLEPeripheral peripheral = this.targetBlePeripheral;
            cancelPowerSavingSchedule();
            this.executor.submit(new Runnable() {
                @Override
                public final void run() {
                    LOG.debug("Disabling NFC on %s", peripheral.getName());
                    try {
                        // Keeps the catch clause valid even if the call declares no IOException
                        if (false) {
                            throw (IOException) null;
                        }
                        peripheral.disableNFC();
                    } catch (IOException e) {
                        LOG.errorMessage("Failed to disable NFC on ZIP-BT-NFC: %s", e.getMessage());
                    }
                    // Runs after the disable attempt whether or not it failed, so the tag is
                    // cleared either way.
                    setTag(null);
                }
            });
            return;
        }
        LOG.debug("Ignoring request to disable NFC (targetBlePeripheral=%s, bluetoothEnabled=%s, nfcEnabled=%s)", this.targetBlePeripheral, Boolean.valueOf(isBluetoothEnabled()), this.nfcEnabled.get());
    }

    public final void disconnect() {
        ConverterInfo converterInfo = this.targetConverter;
        if (converterInfo == null) {
            LOG.debug("Ignoring request to disconnect from converter (targetConverter=%s)", converterInfo);
            return;
        }
        LOG.debug("Handling request to disconnect from %s", converterInfo);
        // Cleared before disconnectPeripheral, so an onDidDisconnectPeripheral that follows sees
        // no target and does not scan again.
        this.targetConverter = null;
        this.bleCentralController.disconnectPeripheral();
        // State is cleared here without waiting for the controller's callback.
        handleConverterDisconnected();
        if (!isDiscovering()) {
            stopScanning();
        }
    }

    public final void enableNfc() {
        if (this.targetBlePeripheral != null && isBluetoothEnabled() && this.nfcEnabled.compareAndSet(false, true)) {
            final BLEPeripheral peripheral = this.targetBlePeripheral;
            // The 30-second countdown starts when the command is queued, not when it completes.
            scheduleSwitchToPowerSavingMode();
            this.executor.submit(new Runnable() {
                @Override
                public final void run() {
                    LOG.debug("Enabling NFC on %s", peripheral.getName());
                    try {
                        // Keeps the catch clause valid even if the call declares no IOException
                        if (false) {
                            throw (IOException) null;
                        }
                        peripheral.enableNFC();
                    } catch (IOException e) {
                        LOG.errorMessage("Failed to enable NFC on ZIP-BT-NFC: %s", e.getMessage());
                    }
                }
            });
            return;
        }
        LOG.debug("Ignoring request to enable NFC (targetBlePeripheral=%s, bluetoothEnabled=%s, nfcEnabled=%s)", this.targetBlePeripheral, Boolean.valueOf(isBluetoothEnabled()), this.nfcEnabled.get());
    }

    public final StateVisitor getConnectionListener() {
        return this.connectionListener;
    }

    /**
     * Delegates to the firmware updater with the current peripheral, which may be null.
     */
    public final int getBatteryLevel() {
        return this.converterSoftwareManager.estimateUpdateSeconds(this.targetBlePeripheral);
    }

    public final boolean isConnected() {
        return this.connected.get();
    }

    /**
     * True only when this converter is the target and the link is up; a connection that is still
     * pending gives false.
     */
    public final boolean isConnectedTo(ConverterInfo converterInfo) {
        return Objects.equals(converterInfo, this.targetConverter) && this.connected.get();
    }

    public boolean isOnMainThread() {
        Looper mainLooper = Looper.getMainLooper();
        return Objects.equals(mainLooper.getThread(), Thread.currentThread());
    }

    public final void resetConnectionListener() {
        this.connectionListener = StateVisitor.NO_OP;
    }

    /**
     * When NFC is on, the flag goes false then true and the single-thread executor runs the
     * disable before the enable. When NFC is off, only the enable takes effect.
     */
    public final void restartNfc() {
        disableNfc();
        enableNfc();
    }

    /**
     * When z is true, the new listener immediately gets the current state: start if NFC is on,
     * pause if linked with NFC off, resume if there is no link.
     */
    public final void setConnectionListener(StateVisitor stateVisitor, boolean z) {
        this.connectionListener = stateVisitor;
        if (z) {
            if (this.nfcEnabled.get()) {
                LOG.debug("Invoking onConverterConnected()");
                runOnUiThread(new ConverterConnectedRunnable(stateVisitor));
            } else if (this.connected.get()) {
                LOG.debug("Invoking onConverterPowerSavingMode()");
                runOnUiThread(new PowerSavingModeRunnable(stateVisitor));
            } else {
                LOG.debug("Invoking onConverterDisconnected()");
                runOnUiThread(new ConverterDisconnectedRunnable(stateVisitor));
            }
        }
    }

    /**
     * The map is emptied and the listener is called at once, on the caller's thread, with an empty
     * list or just the target, before scanning starts.
     */
    public final void startDiscovery(DiscoveryListener listener) {
        LOG.debug("Starting converter discovery");
        this.discoveryListener = listener;
        this.discoveredConverters = MapsKt.emptyMap();
        notifyDiscoveryListener();
        startScanning();
    }

    public final void stopDiscovery() {
        LOG.debug("Stopping converter discovery");
        // The sentinel goes in first so that isDiscovering is false; stopScanning is then ignored
        // if the scanning flag is already false.
        this.discoveryListener = DiscoveryListener.NO_OP2;
        stopScanning();
        this.discoveredConverters = MapsKt.emptyMap();
    }

    public final boolean disableNfcIfPossible() {
        // The disable is only queued on the executor, so it may not have run when the updater is
        // called. The return value comes from the updater alone.
        disableNfc();
        return this.converterSoftwareManager.updateConverter(this.targetBlePeripheral);
    }

    public final void attachToActivity(Activity activity) {
        try {
            // A BLELinkException is logged and swallowed, so the caller gets no sign that
            // attaching failed.
            this.bleCentralController.attachTo(activity);
        } catch (BLELinkException e) {
            LOG.errorMessage("Failed to initialize BLE controller: %s", e);
        }
    }

    public final void connectToConverter(ConverterInfo converterInfo) {
        LOG.debug("Received request to connect to %s", converterInfo);
        // The timer restarts before the duplicate check, so even a repeated request holds back
        // discovery reports for 3 seconds.
        this.scanTimer.reset().start();
        // A request for the converter already targeted is dropped while linked or scanning; in any
        // other state it is processed again.
        if (Objects.equals(converterInfo, this.targetConverter) && (this.connected.get() || this.scanning.get())) {
            LOG.debug("Connection to %s already requested (isScanning=%s, isConnected=%s, isNfcEnabled=%s).", converterInfo, this.scanning, this.connected, this.nfcEnabled);
            return;
        }
        // The previous target is disconnected first. That also stops scanning unless discovery is
        // running, and startScanning below resumes it.
        if (this.targetConverter != null) {
            disconnect();
        }
        this.targetConverter = converterInfo;
        this.batteryNotified.set(false);
        // The lookup uses the last reported map. A converter not yet reported, or held back by the
        // rate limit, is connected later from onDiscoverPeripherals.
        BLEPeripheral blePeripheral = this.discoveredConverters.get(converterInfo);
        if (blePeripheral != null) {
            LOG.debug("Trying to connect to previously discovered %s: %s", converterInfo, blePeripheral);
            try {
                this.bleCentralController.tryToConnectPeripheral(blePeripheral);
                // Set only after the connect call returns. A NullPointerException from the
                // controller is logged, and the scan below still runs.
                this.targetBlePeripheral = blePeripheral;
            } catch (NullPointerException e) {
                LOG.errorWithException(e, "Error while attempting to connect to converter %s: %s", blePeripheral, e);
            }
        }
        // Scanning continues so onDiscoverPeripherals can connect if this attempt does not.
        startScanning();
    }

    public final boolean supportsNfc() {
        return this.converterSoftwareManager.needsUpdate(this.targetBlePeripheral);
    }

    public BluetoothConverterConnection(DeviceComImpl nfcComm, BLECentralController bleCentralController, BluetoothAdapter bluetoothAdapter, ConverterFirmwareUpdater converterSoftwareManager, Handler uiThreadHandler) {
        this.nfcComm = nfcComm;
        this.bleCentralController = bleCentralController;
        this.bluetoothAdapter = bluetoothAdapter;
        this.converterSoftwareManager = converterSoftwareManager;
        this.uiThreadHandler = uiThreadHandler;
        // Both callbacks are registered here, so BLE events can reach this object as soon as it is
        // constructed.
        this.bleCentralController.registerConnectionCallback(this.connectionCallback);
        this.bleCentralController.registerCommunicationCallback(this.communicationCallback);
    }
}
