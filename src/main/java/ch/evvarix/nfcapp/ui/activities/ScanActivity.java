/*
 * Reads a device configuration over NFC and turns the outcome into screen states. onResume, the
 * reconnect callback and the retry button lead to startScan, which schedules the read task with a
 * ReadCallback, keeps its future and starts a progress display that onDeviceStateChanged advances.
 * The callback ends the scan through finishScan and then passes a configuration to
 * onConfigurationRead, an error to onScanFailed, or a cancellation to
 * onScanSucceededWithoutProfile. The scanInProgress flag, set in startScan and cleared only in
 * finishScan, keeps reads from overlapping. In debug mode the menu can force states or simulate
 * devices.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ch.evvarix.nfcapp.assistantlog.ConnectionException;
import ch.evvarix.nfcapp.assistantlog.DeviceConnectionHolder;
import ch.evvarix.nfcapp.assistantlog.DeviceState;
import ch.evvarix.nfcapp.assistantlog.DeviceStateListener;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory.FakeScanOption;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.evvarix.nfcapp.profile.ProfileArgumentException;
import ch.evvarix.nfcapp.profile.ProfileDescriptor;
import ch.evvarix.nfcapp.update.ProfiledReadConfigurationTask;
import ch.evvarix.nfcapp.update.VibrationTask;
import ch.ergon.android.util.AppLog;
import ch.ergon.android.util.DelayedProgressTask;
import ch.ergon.android.util.ExceptionMessages;
import ch.ergon.android.util.task.CommandResult;
import ch.ergon.android.util.task.ResultCallback;

import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.util.concurrent.ListenableFuture;

import de.trox.flowcheck.R;

import java.util.EnumSet;

import javax.inject.Inject;

import static ch.evvarix.nfcapp.model.config.ConfigurationFactory.FakeScanOption.FORCED_SETPOINT;
import static ch.evvarix.nfcapp.model.config.ConfigurationFactory.FakeScanOption.POWERED;
import static ch.evvarix.nfcapp.model.config.ConfigurationFactory.FakeScanOption.READ_ONLY;
import static ch.evvarix.nfcapp.model.config.ConfigurationFactory.FakeScanOption.UNPOWERED;

public class ScanActivity extends NfcBaseActivity implements DeviceStateListener {
    private static final AppLog.TaggedLogger LOG = new AppLog.TaggedLogger(ScanActivity.class);

    /**
     * Future of the current read. It is null until the first startScan and is replaced by each new
     * scan.
     */
    private ListenableFuture<CommandResult<Configuration>> scanFuture;

    @Inject ProfiledReadConfigurationTask nfcReader;
    /**
     * True from startScan until finishScan. While it is set, startScan returns at once, back
     * cancels instead of leaving, and onResume does not switch to READY or NFC_TAG_CONNECTED.
     */
    private boolean scanInProgress;

    @Inject DeviceProfileLoader deviceRepository;
    @Inject ConfigurationFactory configurationFactory;

    private void resetView() {

        getStateManager().cancelProgress();
    }

    /**
     * Returns true only when a read exists and has not finished; cancel(true) also permits
     * interrupting the running task.
     */
    private boolean cancelScan() {
        if (scanFuture != null && !scanFuture.isDone()) {

            scanFuture.cancel(true);
            return true;
        }
        return false;
    }

    /**
     * Implicit intent for the scan action, limited to the app's own package.
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance to the top and closes the activities
     * above it.
     */
    public static Intent createScanIntent() {
        return new Intent()
                .setAction("ch.evvarix.nfcapp.ACTION_SCAN")
                .setPackage("de.trox.flowcheck")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    protected void registerStates() {
        super.registerStates();

        getStateManager().registerState(OperationState.READY, new InfoState()
                .setTitles(R.string.scan_ok_title, R.string.empty)
                .setMessageForMode(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                .setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation).createState());

        getStateManager().registerState(OperationState.NFC_TAG_CONNECTED, new InfoState()
                .setTitles(R.string.scan_ok_title, R.string.empty)
                .setMessage(R.string.power_saving_msg)
                .setIcon(R.drawable.converter_power_saving_animation).createState());

        // The tag-connected screen's button leads to onTagDetected: it starts a new read if the
        // tag is still connected and otherwise returns to READY.
        getStateManager().getState(OperationState.NFC_TAG_CONNECTED)
                .setButton(R.drawable.ic_restart_nfc, 0, this::onRetryClicked, androidx.core.content.ContextCompat.getColor(this, R.color.graphics_primary));

    }

    private MenuItem.OnMenuItemClickListener createSimulateListener(ProfileDescriptor profileDescriptor, EnumSet<FakeScanOption> options) {
        return item -> simulateDevice(profileDescriptor, options, item);
    }

    /**
     * Builds a simulated configuration that includes every property and opens
     * ConfigurationActivity; the overridden startActivity then switches to READING. A
     * ProfileArgumentException is only logged. It returns true either way, so the click counts as
     * handled.
     */
    private boolean simulateDevice(ProfileDescriptor profileDescriptor, EnumSet<FakeScanOption> options, MenuItem item) {
        try {
            DeviceProfile deviceProfile = deviceRepository.getDeviceProfile(profileDescriptor);
            Configuration configuration = configurationFactory.createSimulatedConfiguration(deviceProfile, DevicePropertyFilter.ALL_PROPERTIES, options);
            startActivity( createConfigurationIntent(configuration, true));
        } catch (ProfileArgumentException ex) {
            LOG.errorWithException(ex, "Failed to simulate device");
        }
        return true;
    }

    /**
     * Works only in debug mode. Converter entries are added when Bluetooth is available. Every
     * descriptor gets powered and unpowered entries, and legacy ones also get forced-setpoint and
     * read-only entries, which gives two or four items per descriptor.
     */
    protected void addDebugMenuItems(Menu menu) {
        if (getPreferences().isDebugModeActive()) {
            getMenuInflater().inflate(R.menu.dummy_scan_menu, menu);
            if (getPreferences().isBluetoothAvailable()) {
                getMenuInflater().inflate(R.menu.dummy_scan_menu_converter, menu);
            }

            // dummy scan menu items:
            for (ProfileDescriptor profileDescriptor : deviceRepository.getSortedDescriptors()) {
                String deviceName = profileDescriptor.getDeviceDescription();
                if (deviceName == null) {
                    // Without a description the label is built in hex: header version 0x1 and data
                    // version 0x23 give 0x010023.
                    deviceName = String.format("0x%02X%04X", profileDescriptor.getHeaderVersion(), profileDescriptor.getDataVersion());
                }

                menu.add(R.id.dummyMenuGroup_debug, 0, 0, String.format(getString(R.string.dummyMenu_simulate_powered), deviceName))
                        .setOnMenuItemClickListener(createSimulateListener(profileDescriptor, EnumSet.of(POWERED)));
                if (profileDescriptor.isLegacy()) {
                    menu.add(R.id.dummyMenuGroup_debug, 0, 0, String.format(getString(R.string.dummyMenu_simulate_setpointWithForce), deviceName))
                            .setOnMenuItemClickListener(createSimulateListener(profileDescriptor, EnumSet.of(POWERED, FORCED_SETPOINT)));
                    menu.add(R.id.dummyMenuGroup_debug, 0, 0, String.format(getString(R.string.dummyMenu_simulate_readOnly), deviceName))
                            .setOnMenuItemClickListener(createSimulateListener(profileDescriptor, EnumSet.of(POWERED, READ_ONLY)));
                }
                menu.add(R.id.dummyMenuGroup_debug, 0, 0, String.format(getString(R.string.dummyMenu_simulate_unpowered), deviceName))
                        .setOnMenuItemClickListener(createSimulateListener(profileDescriptor, EnumSet.of(UNPOWERED)));
            }
        }
    }

    /**
     * Puts the configuration as a bundle in the data extra of an intent for ConfigurationActivity;
     * subclasses may override it.
     */
    protected Intent createConfigurationIntent(Configuration configuration, boolean configurableOption) {
        Intent intent = new Intent(this, ConfigurationActivity.class);
        intent.putExtra("data", configuration.toBundle());
        return intent;
    }

    /**
     * removeDebugMenu runs before addDebugMenuItems, which checks debug mode again before adding
     * anything.
     */
    @Override
    protected void addOptionsMenu(Menu menu) {
        if (getPreferences().isDebugModeActive()) {
            removeDebugMenu(menu);
            addDebugMenuItems(menu);
        }
    }

    @Override
    public void onTryingToReconnect(DeviceConnectionHolder connection) {
        startScan();
    }


    private void onRetryClicked(View button) {
        onTagDetected();
    }

    private void reloadDevices() {
        deviceRepository.reloadProfiles();
    }
    /**
     * Clearing scanInProgress last lets the next tag or reconnect start a new read.
     */
    private void finishScan() {
        resetView();
        releaseDevice();
        hideOverlay();
        scanInProgress = false;
    }

    private class ReadCallback extends ResultCallback.SimpleResultCallback<Configuration> {
         @Override
        public void onResult(CommandResult<Configuration> result) {
            // finishScan runs before either hook, so a subclass handling the result already sees
            // no scan in progress.
            finishScan();
            if (result.isSuccess()) {
                onConfigurationRead(result.getValue());
            } else {
                onScanFailed(result.getException(), Optional.absent());
            }
        }

        @Override
        public void onCancelled() {
            // A cancelled read is handled like a scan that found no profile; that method calls
            // finishScan itself.
            onScanSucceededWithoutProfile();
        }
    }

    /**
     * The flag is set before scheduling, so detections that arrive while this read is pending are
     * dropped.
     */
    private void startScan() {
        LOG.debug("New tag found.");
        if (scanInProgress) {
            return;
        }
        scanInProgress = true;
        getStateManager().setState(OperationState.READING);
        scanFuture = nfcReader.schedule(new ReadCallback());
        startReadingAnimation();
    }

    private void onTagDetected() {
        if (getNfcController().isTagConnected()) {
            startScan();
        } else {
            getStateManager().setState(OperationState.READY);
        }
    }

    private void startReadingAnimation() {
        getStateManager().startProgress(10);
    }


    /**
     * While a read is running, back cancels it instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (scanInProgress) {
            cancelScan();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so the injected fields are set when the base
        // class's onCreate runs.
        dagger.android.AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * The superclass handles each item first. The ids below are debug entries that force a screen
     * state without a real scan, and unknown ids return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.dummyMenu_showReady:
                getStateManager().setState(OperationState.READY);
                return true;
            case R.id.dummyMenu_showReading:
                getStateManager().setState(OperationState.READING);
                startReadingAnimation();
                return true;
            case R.id.dummyMenu_showConverterOff:
                getStateManager().setState(OperationState.CONVERTER_OFF);
                return true;
            case R.id.dummyMenu_showConverterPowerSaving:
                getStateManager().setState(OperationState.CONVERTER_POWER_SAVING);
                return true;
            case R.id.dummyMenu_showReadError_tryAgain:
                getStateManager().setState(OperationState.ERROR_TRY_AGAIN);
                return true;
            case R.id.dummyMenu_showReadError_unsupportedTag:
                getStateManager().setState(OperationState.ERROR_UNSUPPORTED_TAG);
                return true;
            case R.id.dummyMenu_showReadError_unsupportedDevice:
                getStateManager().setState(OperationState.ERROR_PROFILE_MISMATCH);
                return true;
            case R.id.dummyMenu_showReadError_powerOn:
                getStateManager().setState(OperationState.ERROR_POWER_ON);
                return true;

        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so device-state updates arrive only between
        // resume and pause.
        getNfcController().removeStateListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getNfcController().addStateListener(this);

        // Order of checks: a connected tag in power saving starts a read. A connected tag
        // otherwise shows NFC_TAG_CONNECTED, and no power saving shows READY, both only if no read
        // is running. Power saving without a tag, or a running read, leaves the state unchanged.
        if (getNfcController().isTagConnected() && isPowerSaving()) {
            startScan();
        } else if (getNfcController().isTagConnected() && (!isPowerSaving() && !scanInProgress)) {
            getStateManager().setState(OperationState.NFC_TAG_CONNECTED);
        } else if (!isPowerSaving() && !scanInProgress) {
            getStateManager().setState(OperationState.READY);
        }
        // Profiles are reloaded on the AsyncTask thread pool on every resume, and the
        // profile-loading progress layout is passed to the task.
        new DelayedProgressTask(this::reloadDevices, findViewById(R.id.profile_loading_progress_bar_layout), 200L).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onStop() {
        super.onStop();

        cancelScan();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.message_dialog;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Only an explicit intent for ConfigurationActivity switches this screen to READING.
        // Intents with no component, such as the scan intent, never change the state.
        if (getStateManager().getCurrentState() != OperationState.READING && intent.getComponent() != null && ConfigurationActivity.class.getName().equals(intent.getComponent().getClassName())) {
            getStateManager().setState(OperationState.READING);
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceState newState) {
        // Only known device types advance the progress. The profile is looked up by the reported
        // version, and calculateLimit receives the version number and the profile's property
        // count.
        if (newState.getDeviceType().isKnown()) {
            DeviceProfile profile = deviceRepository.findDeviceProfileByVersion(newState.getDeviceVersion());
            getStateManager().updateProgress(
                    calculateLimit(newState.getDeviceVersion().getVersionNumber(), profile.getProperties().size()));
        }

    }


    protected void onConfigurationRead(Configuration configuration) {
    }

    /**
     * Picks the idle state in order: power saving first, then a connected tag, otherwise READY.
     */
    protected void onScanSucceededWithoutProfile() {

        finishScan();

        if (isPowerSaving()) {
            getStateManager().setState(OperationState.CONVERTER_POWER_SAVING);
        } else if (getNfcController().isTagConnected()) {
            getStateManager().setState(OperationState.NFC_TAG_CONNECTED);
        } else {
            getStateManager().setState(OperationState.READY);
        }
    }

    /**
     * Sets ERROR_TRY_AGAIN as the default, then looks for something more specific. An explicit
     * status wins (ReadCallback always passes absent), and a ConnectionException maps its remedy
     * to an error state; for example TURN_POWER_ON gives ERROR_POWER_ON. Unmapped remedies,
     * wrong-type remedies without a WrongDeviceTypeException, and other exceptions keep the
     * default.
     */
    protected void onScanFailed(Exception exception, Optional<DeviceStatus> result) {
        LOG.warnAndEnableProfiling("Scanning failed (%s): %s", ExceptionMessages.readFailureMessage(exception), Throwables.getStackTraceAsString(exception));
        getNfcSettings().vibrate(VibrationTask.doublePulsePattern());

        getStateManager().setState(OperationState.ERROR_TRY_AGAIN);
        if (result.isPresent()) {
            getStateManager().setState(result.get());
        } else if (exception instanceof ConnectionException) {
            ConnectionException readWriteException = (ConnectionException) exception;
            switch (readWriteException.getRemedy()) {
                case TURN_POWER_ON:
                    getStateManager().setState(OperationState.ERROR_POWER_ON);
                    break;
                case PROFILE_MISMATCH:
                    getStateManager().setState(OperationState.ERROR_PROFILE_MISMATCH);
                    break;
                case UNSUPPORTED_TAG:
                    getStateManager().setState(OperationState.ERROR_UNSUPPORTED_TAG);
                    break;
                case WRONG_SERIAL_NUMBER:
                case WRONG_DEVICE_TYPE:
                    if (exception instanceof ConnectionException.WrongDeviceTypeException) {
                        ConnectionException.WrongDeviceTypeException wrongDeviceTypeException = (ConnectionException.WrongDeviceTypeException) exception;
                        // The expected and actual types are set as the state's text before the
                        // state is shown.
                        setStateText(OperationState.ERROR_WRONG_TYPE, new String[]{wrongDeviceTypeException.getExpectedType(), wrongDeviceTypeException.getActualType()});
                        getStateManager().setState(OperationState.ERROR_WRONG_TYPE);
                    } else {
                        return;
                    }

                    break;
                case EEPROM_UNINITIALIZED:
                    getStateManager().setState(OperationState.ERROR_EEPROM_UNINITIALIZED);
                    break;
                default:
                    LOG.debug("Ignoring ReadWriteException cause on scan failed: %s", readWriteException.getRemedy());
                    return;
            }
        } else {
            LOG.debug("Ignoring Exception cause on scan failed: %s", exception.toString());
            return;
        }
    }
}
