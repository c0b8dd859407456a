/*
 * Base activity that moves a MessageDialogController through the states of an NFC or converter
 * session. onCreate builds the controller, registers one dialog state per OperationState through
 * the StateBuilder subclasses, and then shows READY. onResume refreshes state texts and buttons,
 * then either starts the connection once the BLE requirements hold or shows the availability
 * dialog. onPause hands out a one-shot deferred release guarded by pendingDisconnect. The
 * StateVisitor callbacks and onUpdateRequested switch the shown state, and awaitingUser carries an
 * auto-start connect request over to the next resume callback.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import javax.inject.Inject;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.assistantlog.DeviceConnectionHolder;
import ch.evvarix.nfcapp.assistantlog.NfcAvailabilityDialog;
import ch.evvarix.nfcapp.assistantlog.NfcConnection;
import ch.evvarix.nfcapp.devcom.impl.NfcActivity;
import ch.evvarix.nfcapp.devcom.impl.converter.BleRequirementsChecker;
import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.devcom.impl.converter.ConverterConnectionManager;
import ch.evvarix.nfcapp.devcom.impl.converter.StateVisitor;
import ch.evvarix.nfcapp.e.CompatibilityNotice;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.update.VibrationTask;
import ch.ergon.android.util.AppLog;
import javax.inject.Provider;
import de.trox.flowcheck.R;
import kotlin.Pair;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base activity handling the NFC and converter connection states.
 */
public abstract class NfcBaseActivity extends NfcActivity implements StateVisitor, FirmwareUpdateController.UpdateRequestListener {

    private static final AppLog.TaggedLogger LOG3 = new AppLog.TaggedLogger(NfcBaseActivity.class);

    /**
     * onCreate reads preferences2 and settingsStore, so injection must have filled these fields by
     * the time onCreate builds the controller.
     */
    @Inject ApplicationPreferences preferences2;
    @Inject VibrationTask nfcSettings;
    @Inject ConverterConnectionManager permissionRequester;
    @Inject BluetoothConverterConnection connection;
    @Inject BleRequirementsChecker scanner;
    @Inject CompatibilityNotice warnings;
    @Inject DeviceProfileLoader profileManager;
    @Inject NfcConnection converterInfo;
    @Inject CloudStateUiHandler settingsStore;
    @Inject Vibrator vibrator;
    @Inject FirmwareUpdateController usbHelper;

    // set once the deferred release has been handed out on pause; cleared again on resume
    private final AtomicBoolean pendingDisconnect = new AtomicBoolean(false);
    /**
     * Set only by connectDevice(true); when resume() sees it, it forces CONVERTER_OFF even if the
     * current state reports connected.
     */
    private boolean awaitingUser = false;
    /**
     * Stays null until onCreate, so getStateManager and every method using it must not run
     * earlier.
     */
    private MessageDialogController stateManager;
    /**
     * Built during field initialisation with this activity; its settings button runs
     * openConnectionSettings.
     */
    private final NfcAvailabilityDialog connectionSettingsHelper = new NfcAvailabilityDialog(this, new NfcAvailabilityDialog.OpenConnectionSettingsInfo(R.string.connection_settings, this::openConnectionSettings));


    /**
     * The layout must contain overlay_message_text_view, because hideOverlay calls setVisibility
     * on that lookup without a null check.
     */
    protected abstract int getLayoutResId();

    /**
     * Called only while debug mode is active; otherwise the debug menu group is removed instead.
     */
    @CallSuper
    @SuppressLint("MissingSuperCall")
    protected void addOptionsMenu(Menu menu) {
        // empty
    }

    /**
     * registerStates needs stateManager, so the controller is built first, and READY is set only
     * after every state has been registered.
     */
    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResId());
        stateManager = new MessageDialogController(this, settingsStore, preferences2);

        registerStates();
        getStateManager().setState(OperationState.READY);
    }

    /**
     * The first pause after a resume claims the flag, and finishPendingSession then sees it set
     * and releases the device at once. A second pause without a resume gets the empty runnable.
     */
    @Override
    protected void onPause() {
        super.onPause();
        createPendingRunnable().run();
        hideOverlay();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Always returns true, so the menu is shown whether or not the debug entries were added.
        super.onPrepareOptionsMenu(menu);
        if (preferences2.isDebugModeActive()) {
            addOptionsMenu(menu);
        } else {
            removeDebugMenu(menu);
        }
        return true;
    }

    /**
     * Reattaches whenever isPreferenceNfcEnabled holds, whatever grantResults contains.
     */
    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isPreferenceNfcEnabled()) {
            permissionRequester.attachAndConnect(this);
        }
    }

    /**
     * refreshStates runs first so message arguments and buttons are current before a state is
     * shown. Clearing pendingDisconnect re-arms the deferred release for the next pause. An error
     * state left from a session is dropped back to READY when isPreferenceNfcEnabled is false.
     */
    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        refreshStates();
        pendingDisconnect.set(false);
        if (isPreferenceNfcEnabled()) {
            startConnection();
        } else {
            if (!preferences2.isNfcCheckDisabled()) {
                connectionSettingsHelper.showDialog(preferences2.isBluetoothAvailable());
            }
            if (getStateManager().getCurrentState().isError()) {
                getStateManager().setState(OperationState.READY);
            }
        }
        if (!getStateManager().getCurrentState().isSupported()) {
            getStateManager().render();
        }
        if (warnings.isNoticeNeeded()) {
            showImportantNotice();
        }

    }

    /**
     * When BLE is not yet ready, the callback onReady only refreshes the states and shows READY;
     * it does not connect.
     */
    private void startConnection() {
        if (scanner.isBleReady()) {
            connectDevice(shouldAutoConnect());
        } else {
            scanner.checkRequirements(this, this::onReady);
        }
    }

    /**
     * Does nothing unless the flag is set and this activity is still the connection's listener, so
     * a connection that now reports to another listener is left alone.
     */
    private void finishPendingSession() {
        if (pendingDisconnect.get() && connection.getConnectionListener() == this) {
            releaseDevice();
            resumeSession();
        }
    }

    private void onReady() {
        refreshStates();
        getStateManager().setState(OperationState.READY);
    }

    /**
     * Clears the auto-start wait. If the connection supports NFC, an update is requested and power
     * saving is shown; otherwise NFC is re-enabled and READY is shown, but only when
     * isPreferenceNfcEnabled holds.
     */
    @Override
    public void start() {
        awaitingUser = false;
        if (tryPowerSaving()) {
            getStateManager().setState(OperationState.CONVERTER_POWER_SAVING);
        } else {
            resetConnection(OperationState.READY);
        }
    }

    /**
     * Skipped while finishing or destroyed, where the dialog could not be attached to a window.
     */
    @Override
    public void stop() {
        if (!(isFinishing() || isDestroyed())) {
            LOG3.debug("Showing low battery warning dialog");
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(R.string.battery_warning_title)
                    .setMessage(R.string.battery_warning_msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }

    public void onConnectionSettingsButtonClicked(View v) {
        openConnectionSettings();
    }

    private void openConnectionSettings() {
        startActivity(ConnectionSettingsActivity.createIntent(getApplicationContext()));
    }

    private void onRestartNfcClicked(View b) {
        resetConnection(OperationState.READY);
    }

    private void onRetryNfcClicked(View b) {
        retryScan();
    }

    private void onHealthWarningClicked(View b) {
        showImportantNotice();
    }

    /**
     * The notice is not cancelable and has only this button, so closing it always records the
     * confirmation.
     */
    private void onNoticeDismissed(DialogInterface dialog, int which) {
        warnings.markConfirmed();
    }

    /**
     * Keeps only entries whose status is powered on and not locked; these are the states that get
     * a retry button.
     */
    private boolean isNotDisabled(Map.Entry<DeviceStatus, MessageDialogController.DialogState> e) {
        return !isDismissable(e.getKey());
    }

    @CallSuper
    protected void onStatusUpdated() {
        // empty
    }

    /**
     * Reacts only outside isPreferenceNfcEnabled mode and only while the current state is
     * supported: it vibrates, shows the lost-connection overlay and pauses progress.
     * onDidReconnect undoes the overlay and the pause.
     */
    @Override
    public void onNewConnection(@NonNull DeviceConnectionHolder connectionInfo) {
        if (!isPreferenceNfcEnabled() && getStateManager().getCurrentState().isSupported()) {
            vibrateLostConnection();
            getStateManager().pauseProgress();
        }
    }

    @Override
    public void onDidReconnect(@NonNull DeviceConnectionHolder connectionInfo) {
        if (!isPreferenceNfcEnabled()) {
            hideOverlay();
            getStateManager().resumeProgress();
        }
    }

    /**
     * Power saving is shown before the update request, so if the controller calls
     * onUpdateRequested, CONVERTER_UPDATE replaces it. The result of tryPowerSaving is ignored
     * here.
     */
    @Override
    public void pause() {
        awaitingUser = false;
        getStateManager().setState(OperationState.CONVERTER_POWER_SAVING);
        tryPowerSaving();
    }

    /**
     * A pending auto-start connect or a state that is not connected ends in CONVERTER_OFF. Any
     * firmware update request is cancelled either way.
     */
    @Override
    public void resume() {
        if (awaitingUser || !getStateManager().getCurrentState().isConnected()) {
            getStateManager().setState(OperationState.CONVERTER_OFF);
        }
        awaitingUser = (false);
        usbHelper.cancelUpdate();
    }

    /**
     * The timeout goes unchanged to startProgress, which drives the CONVERTER_UPDATE progress
     * state.
     */
    @Override
    public void onUpdateRequested(int timeout) {
        getStateManager().setState(OperationState.CONVERTER_UPDATE);
        getStateManager().startProgress(timeout);
    }

    public void vibrateLostConnection() {
        // A repeat index of -1 plays the pattern once. The overlay text appears only while the
        // activity is resumed.
        vibrator.vibrate(VibrationTask.shortPulsePattern(), -1);
        showOverlayMessage(getString(R.string.hint_lost_nfc_connection));
    }

    /**
     * Back closes the activity only from a dismissable state. From any other state it reconnects
     * or returns to READY, so a powered-on, unlocked state keeps the user on this screen.
     */
    @Override
    public void onBackPressed() {
        if (isDismissable(getStateManager().getCurrentState())) {
            super.onBackPressed();
        } else {
            if (isPreferenceNfcEnabled()) {
                connectDevice(shouldAutoConnect());
            } else {
                stateManager.setState(OperationState.READY);
            }
        }
    }

    /**
     * Strings are resolved while each state is built. The "?" placeholders stay until setStateText
     * or refreshStates replaces them, and refreshStates only replaces those of CONVERTER_OFF.
     * Subclasses that override this must call it, or the states below are missing.
     */
    protected void registerStates() {
        stateManager.registerState(OperationState.READING, new ProgressState()
                .setTitles(R.string.scan_progress_title, R.string.empty)
                .setMessageForMode(R.string.scan_progress_message, R.string.scan_progress_message_converter)
                .createState());
        stateManager.registerState(OperationState.CONVERTER_OFF, new InfoState()
                .setTitles(R.string.start_view_title_waiting, R.string.empty)
                .setMessage(R.string.start_view_msg_waiting)
                .setMessageArgs(new String[]{"?"})
                .setIcon(R.drawable.converter_switch_on_animation)
                .createState());
        stateManager.registerState(OperationState.CONVERTER_POWER_SAVING, new InfoState()
                .setTitles(R.string.power_saving_title, R.string.empty)
                .setMessage(R.string.power_saving_msg)
                .setIcon(R.drawable.converter_power_saving_animation)
                .createState());
        // The restart button is added after registration through getState. Its colour is resolved
        // once, here.
        stateManager.getState(OperationState.CONVERTER_POWER_SAVING).setButton(R.drawable.ic_restart_nfc, 0, this::onRestartNfcClicked, androidx.core.content.ContextCompat.getColor(this, R.color.graphics_primary));
        stateManager.registerState(OperationState.CONVERTER_UPDATE, new ProgressState()
                .setTitles(R.string.empty, R.string.firmware_update_title)
                .setMessage(R.string.firmware_update_msg)
                .createState());
        stateManager.registerState(OperationState.WRITING, new ProgressState()
                .setTitles(R.string.transmit_progress_title, R.string.empty)
                .setMessageForMode(R.string.transmit_progress_message, R.string.transmit_progress_message_converter)
                .createState());
        stateManager.registerState(OperationState.ERROR_TRY_AGAIN, new ErrorState()
                .setTitles(R.string.scan_error_title, R.string.empty)
                .setMessageForMode(R.string.scan_error_message_try_again, R.string.scan_error_message_try_again_converter)
                .createState());
        stateManager.registerState(OperationState.ERROR_POWER_ON, new ErrorState()
                .setTitles(R.string.scan_error_title, R.string.empty)
                .setMessage(R.string.scan_error_message_power_on)
                .createState());
        stateManager.registerState(OperationState.ERROR_PROFILE_MISMATCH, new ErrorState()
                .setTitles(R.string.scan_error_title, R.string.empty)
                .setMessage(R.string.scan_error_message_unsupported_device)
                .setMessageArgs(new String[]{getString(R.string.app_name)})
                .createState());
        stateManager.registerState(OperationState.ERROR_WRONG_TYPE, new ErrorState()
                .setTitles(R.string.transmit_error_wrongType_title, R.string.empty)
                .setMessage(R.string.transmit_error_wrongType_message)
                .setMessageArgs(new String[]{"?", "?"})
                .createState());
        stateManager.registerState(OperationState.ERROR_WRITE_FAILED, new ErrorState()
                .setTitles(R.string.transmit_error_writeFailed_title, R.string.empty)
                .setMessageForMode(R.string.transmit_error_writeFailed_message, R.string.transmit_error_writeFailed_message_converter)
                .createState());
        stateManager.registerState(OperationState.ERROR_WRITE_WRONG_POWER_STATE, new ErrorState()
                .setTitles(R.string.transmit_error_writeFailed_title, R.string.empty)
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .createState());
        stateManager.registerState(OperationState.ERROR_VALUES_NOT_SET, new ErrorState()
                .setTitles(R.string.transmit_error_writeValuesNotWritten_title, R.string.empty)
                .setMessage(R.string.transmit_error_writeValuesNotWritten_message)
                .setMessageArgs(new String[]{"?"})
                .createState());
        stateManager.registerState(OperationState.ERROR_WRONG_DEVICE, new ErrorState()
                .setTitles(R.string.transmit_error_wrongDevice_title, R.string.empty)
                .setMessageForMode(R.string.transmit_error_wrongDevice_message, R.string.transmit_error_wrongDevice_message_converter)
                .setMessageArgs(new String[]{"?", "?"})
                .createState());
        stateManager.registerState(OperationState.ERROR_WRONG_POWER_STATE, new ErrorState()
                .setTitles(R.string.transmit_error_writeFailed_title, R.string.empty)
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .createState());
        stateManager.registerState(OperationState.ERROR_UNSUPPORTED_TAG, new ErrorState()
                .setTitles(R.string.scan_error_title, R.string.empty)
                .setMessage(R.string.scan_error_message_unsupported_tag)
                .setMessageArgs(new String[]{getString(R.string.app_name)})
                .createState());
        stateManager.registerState(OperationState.ERROR_EEPROM_UNINITIALIZED, new ErrorState()
                .setTitles(R.string.scan_error_title, R.string.empty)
                .setMessage(R.string.scan_error_message_eeprom_uninitialized)
                .createState());
        stateManager.setPreviewFlags(preferences2.isBluetoothAvailable(), true, true);
    }

    protected boolean isConverterConnected() {
        // Both the preference and a live connection are needed; either one alone gives false.
        return isPreferenceNfcEnabled() && connection.isConnected();
    }

    /**
     * Subclasses returning false connect without setting awaitingUser. retryScan ignores this and
     * always auto-starts.
     */
    protected boolean shouldAutoConnect() {
        return true;
    }

    @CallSuper
    public void setStateText(DeviceStatus state, String[] args) {
        getStateManager().getState(state).setMessageArgs(args);
    }

    protected void releaseDevice() {
        if (isPreferenceNfcEnabled()) {
            connection.disableNfc();
        }
    }

    /**
     * With a null state NFC is re-enabled but the shown state is left unchanged, which is how
     * retryScan uses it. Nothing happens at all when isPreferenceNfcEnabled is false.
     */
    protected void resetConnection(@Nullable DeviceStatus state) {
        if (isPreferenceNfcEnabled()) {
            connection.enableNfc();
            if (state != null) {
                stateManager.setState(state);
            }
        }
    }

    private void connectDevice(boolean autoStart) {
        if (autoStart) {
            // Only an auto-start connect waits for the user; start, pause and resume clear the
            // flag.
            awaitingUser = true;
        }
        // Makes this activity the listener that finishPendingSession later compares against.
        connection.setConnectionListener(this, autoStart);
    }

    protected void removeDebugMenu(Menu menu) {
        menu.removeGroup(R.id.dummyMenuGroup_debug);
    }

    /**
     * Runs after releaseDevice in finishPendingSession, so the listener is reset only once NFC has
     * been disabled.
     */
    private void resumeSession() {
        if (isPreferenceNfcEnabled()) {
            connection.resetConnectionListener();
        }
    }

    /**
     * Uses the floor of 10 but not the power-up share; see calculateProgress.
     */
    protected int calculateLimit(int progress, int limit) {
        return calculateProgress(progress, limit, true, false);
    }

    /**
     * True only when the connection supports NFC, in which case an update request has just gone to
     * usbHelper.
     */
    protected boolean tryPowerSaving() {
        if (connection.supportsNfc()) {
            usbHelper.requestUpdate(this);
            return true;
        }
        return false;
    }

    /**
     * Can be true only while the connection does not support NFC, which is exactly when
     * tryPowerSaving declines.
     */
    protected boolean isPowerSaving() {
        return isPreferenceNfcEnabled() && !connection.supportsNfc() && getStateManager().getCurrentState() == OperationState.CONVERTER_POWER_SAVING;
    }

    /**
     * Scales limit by a share chosen from i and truncates toward zero. For i == 1 the share is 22%
     * in both modes. With isPreferenceNfcEnabled, i == 4 gives 18% plus one and any other i gives
     * 25% plus one, raised to 10 when useError is set. For example, limit 40 and i 4 give (int)
     * 7.2 + 1 = 8, which becomes 10. Without the preference, the result is 12% for i == 4,
     * otherwise 33% when pwup is set and 8% when it is not; limit 100 with pwup gives 33.
     */
    private int calculateProgress(int i, int limit, boolean useError, boolean pwup) {
        int result;
        if (i == 1) {
            result = (int) (limit * 0.22);
        } else if (i == 4) {
            result = (int) (limit * 0.12);
            int tmp = (int) (limit * 0.18) + 1;
            if (tmp < 10 && useError) {
                tmp = 10;
            }
            if (isPreferenceNfcEnabled()) {
                result = tmp;
            }
        } else {
            result = (int) ((pwup ? 0.33 : 0.08) * limit);
            int tmp = (int) (limit * 0.25) + 1;
            if (tmp < 10 && useError) {
                tmp = 10;
            }
            if (isPreferenceNfcEnabled()) {
                result = tmp;
            }
        }
        return result;
    }

    protected int calculateLimitPowerSave(int i, int limit) {
        // useError is false, so there is no floor: limit 20 with any i other than 1 or 4, in
        // isPreferenceNfcEnabled mode, gives 5 + 1 = 6.
        return calculateProgress(i, limit, false, true);
    }

    public MessageDialogController getStateManager() {
        return stateManager;
    }

    /**
     * A message sent while the activity is not resumed is dropped rather than queued.
     */
    public void showOverlayMessage(String message) {
        if (isActivityResumed()) {
            TextView messageView = getOverlayText();
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    protected TextView getOverlayText() {
        return findViewById(R.id.overlay_message_text_view);
    }

    public void hideOverlay() {
        getOverlayText().setVisibility(View.GONE);
    }

    protected ApplicationPreferences getPreferences() {
        return preferences2;
    }

    /**
     * compareAndSet hands the real action to only one caller between two resumes; every other
     * caller gets a no-op. The real runnable reads the flag again when it runs, so one held until
     * after onResume has cleared the flag does nothing.
     */
    protected Runnable createPendingRunnable() {
        if (pendingDisconnect.compareAndSet(false, true)) {
            return this::finishPendingSession;
        } else {
            return () -> {
                // empty
            };
        }
    }

    protected VibrationTask getNfcSettings() {
        return nfcSettings;
    }

    /**
     * Picks the message or icon variant of a state: CONVERTER while isPreferenceNfcEnabled holds,
     * DIRECT_NFC otherwise.
     */
    public enum Mode {
        DIRECT_NFC,
        CONVERTER
    }

    /**
     * Adds a retry button to every non-dismissable state when active, and removes it otherwise.
     * Entries without a DialogState are skipped.
     */
    private void updateRetryMessages(boolean active) {
        for (Map.Entry<DeviceStatus, MessageDialogController.DialogState> e : stateManager.filterStates(this::isNotDisabled)) {
            MessageDialogController.DialogState d = e.getValue();
            if (d != null) {
                if (active) {
                    d.setButton(R.drawable.ic_retry_nfc, 0, this::onRetryNfcClicked, androidx.core.content.ContextCompat.getColor(this, R.color.error_secondary));
                } else {
                    d.setButton(0, 0, null, 0);
                }
            }
        }
    }

    /**
     * Returns before doing anything when Bluetooth is unavailable, so the onStatusUpdated hook and
     * the retry buttons are not refreshed in that case either. CONVERTER_OFF shows the protocol
     * handler's name only in isPreferenceNfcEnabled mode, otherwise "?". READY carries the notice
     * button only while the notice applies.
     */
    private void refreshStates() {
        if (!preferences2.isBluetoothAvailable()) {
            return;
        }
        String handlerName;
        if (isPreferenceNfcEnabled()) {
            handlerName = preferences2.getProtocolHandler().getName();
        } else {
            handlerName = "?";
        }
        if (getStateManager().getState(OperationState.CONVERTER_OFF) != null) {
            getStateManager().getState(OperationState.CONVERTER_OFF).setMessageArgs(handlerName);
        }
        if (warnings.isNoticeApplicable()) {
            getStateManager().getState(OperationState.READY).setButton(R.drawable.ic_health_status_large_warn, R.string.important_notice_title, this::onHealthWarningClicked, androidx.core.content.ContextCompat.getColor(this, R.color.error));
        } else {
            getStateManager().getState(OperationState.READY).setButton(0, 0, null, 0);
        }
        onStatusUpdated();
        boolean active = isNfcHandlingActive();
        updateRetryMessages(active);
    }

    /**
     * True for a state that is off or locked; a powered-on, unlocked state is the only kind that
     * returns false.
     */
    protected boolean isDismissable(DeviceStatus state) {
        return !state.isPowerOn() || state.isLocked();
    }


    /**
     * Re-enables NFC without changing the shown state, then connects with auto-start, which always
     * sets awaitingUser.
     */
    protected void retryScan() {
        resetConnection(null);
        connectDevice(true);
    }

    private void showImportantNotice() {
        new AlertDialog.Builder(this, R.style.EvvarixDialogStyle).setTitle(R.string.important_notice_title).setMessage(warnings.getText()).setCancelable(false).setPositiveButton(R.string.button_close, this::onNoticeDismissed).show();
    }

    /**
     * Builds a StateDisplay. Resource strings are resolved when a setter is called, while
     * mode-dependent values are chosen by EnumStateProvider through the supplied lambda.
     */
    public abstract class StateBuilder {
        /**
         * title and message stay null unless one of the title setters runs. messageArgs defaults
         * to an empty array, and locked defaults to false, so a built state receives true unless
         * lock was called.
         */
        String title;
        String message;
        Provider<String> messageSource;
        Provider<Integer> iconSource;
        String[] messageArgs = new String[0];
        boolean locked = false;

        public StateBuilder setIcon(int id) {
            // The id is wrapped in InstanceFactory so the state reads it through the same Provider
            // type as the mode-dependent icon.
            iconSource = new InstanceFactory<>(id);
            return this;
        }

        public StateBuilder setMessage(int id) {
            // A later setMessageForMode or setMessageSource replaces it.
            messageSource = new InstanceFactory<>(getResources().getString(id));
            return this;
        }

        public StateBuilder setMessageSource(Provider<String> source) {
            this.messageSource = source;
            return this;
        }

        /**
         * Both ids are fixed now, but which one applies is decided each time the provider is read,
         * so a later change of the preference switches the icon.
         */
        public StateBuilder setIconForMode(int directNfcIcon, int converterIcon) {
            iconSource = new EnumStateProvider<>(() -> fallbackMode(),
                    new Pair<>(Mode.DIRECT_NFC, new InstanceFactory<>(directNfcIcon)),
                    new Pair<>(Mode.CONVERTER, new InstanceFactory<>(converterIcon)));
            return this;
        }

        public StateBuilder setMessageArgs(String... args) {
            // Cloning keeps later writes to the caller's array out of the state.
            messageArgs = args.clone();
            return this;
        }

        /**
         * Both ids are resolved immediately. The second lands in the message field, which is
         * separate from messageSource; the states above pass R.string.empty for it.
         */
        public StateBuilder setTitles(int title, int msg) {
            this.title = getResources().getString(title);
            this.message = getResources().getString(msg);
            return this;
        }

        public StateBuilder setTitleAndMessage(int title, String msg) {
            this.title = getResources().getString(title);
            this.message = msg;
            return this;
        }

        /**
         * The reverse of setTitleAndMessage: the title is a ready string and the message a
         * resource id.
         */
        public StateBuilder setTitleAndMessageRes(String title, int msg) {
            this.title = title;
            this.message = getResources().getString(msg);
            return this;
        }

        /**
         * createState passes !locked to the DialogState, so a locked builder yields false there.
         */
        public StateBuilder lock() {
            this.locked = true;
            return this;
        }

        /**
         * fallbackMode feeds the icon provider and currentMode the message provider; both map the
         * same preference to the same modes.
         */
        private Mode fallbackMode() {
            if (isPreferenceNfcEnabled()) return Mode.CONVERTER;
            else return Mode.DIRECT_NFC;
        }

        private Mode currentMode() {
            if (isPreferenceNfcEnabled()) return Mode.CONVERTER;
            else return Mode.DIRECT_NFC;
        }

        /**
         * Both strings are resolved now; only the choice between them is deferred to each read of
         * the provider. This replaces any earlier setMessage.
         */
        public StateBuilder setMessageForMode(int directNfcMessage, int converterMessage) {
            messageSource = new EnumStateProvider<>(() -> currentMode(),
                    new Pair<>(Mode.DIRECT_NFC, new InstanceFactory<>(getResources().getString(directNfcMessage))),
                    new Pair<>(Mode.CONVERTER, new InstanceFactory<>(getResources().getString(converterMessage))));
            return this;
        }

        protected StateBuilder() {

        }

        public abstract MessageDialogController.DialogState createState();
    }

    public class ProgressState extends StateBuilder {

        @Override
        public MessageDialogController.DialogState createState() {
            // Built from whatever the setters left, including null title, message or sources,
            // before the progress style is applied.
            MessageDialogController.DialogState display = new MessageDialogController.DialogState(title, message, messageSource, iconSource, messageArgs, !locked);
            MessageDialogController.applyProgressStyle(NfcBaseActivity.this, display);
            return display;
        }
    }

    public class InfoState extends StateBuilder {

        @Override
        public MessageDialogController.DialogState createState() {
            // Same construction as ProgressState, but with the ready style applied.
            MessageDialogController.DialogState display = new MessageDialogController.DialogState(title, message, messageSource, iconSource, messageArgs, !locked);
            MessageDialogController.applyReadyStyle(NfcBaseActivity.this, display);
            return display;
        }
    }

    public class ErrorState extends StateBuilder {

        @Override
        public MessageDialogController.DialogState createState() {
            // Falls back to the attention icon. The fallback is stored in the builder, so a second
            // createState call on the same builder keeps it.
            if (iconSource == null) {
                iconSource = new InstanceFactory<>(R.drawable.ic_attention);
            }
            MessageDialogController.DialogState display = new MessageDialogController.DialogState(title, message, messageSource, iconSource, messageArgs, !locked);
            MessageDialogController.applyErrorStyle(NfcBaseActivity.this, display);
            return display;
        }
    }
}
