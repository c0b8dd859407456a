package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.ergon.android.util.AppLog;

import de.trox.flowcheck.R;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives the converter software update: a request dialog, a background run on the executor, then
 * an error or success dialog. At most one dialog is tracked, in dialog.
 */
public class FirmwareUpdateController {
    /**
     * Android logger.
     */
    private static final AppLog.TaggedLogger log = new AppLog.TaggedLogger(FirmwareUpdateController.class);

    private final Activity activity;
    private final BluetoothConverterConnection converter;
    private final ExecutorService executor;
    private AlertDialog dialog;
    private UpdateRequestListener listener;
    private Future<?> updateFuture;
    /**
     * Set when a running update is cancelled and cleared when a run begins; checked after the
     * converter call so a cancelled run shows no dialog.
     */
    AtomicBoolean cancelled = new AtomicBoolean(false);

    /**
     * Creates a controller for the given activity, converter connection and executor.
     * The executor must be an ExecutorService so that a running update can be cancelled.
     *
     * @param activity  the current activity
     * @param converter the Bluetooth connection to the converter
     * @param executor  the background executor to submit jobs to
     */
    public FirmwareUpdateController(final Activity activity, final BluetoothConverterConnection converter, final Executor executor) {
        this.activity = activity;
        this.converter = converter;
        // Any Executor that is not an ExecutorService throws ClassCastException here.
        this.executor = (ExecutorService) executor;
    }

    /**
     * Cancels a pending firmware update.
     */
    private void cancelPendingUpdate() {
        if (updateFuture != null && !updateFuture.isDone()) {
            log.debug("Cancelling previous converter software update");
            // The flag is set before cancel(true) because an interrupt does not stop a call that
            // ignores it; the flag is what suppresses that run's result dialog.
            cancelled.set(true);
            updateFuture.cancel(true);
        }
    }

    /**
     * Dismisses the current dialog, if showing.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when it was not showing, so requestUpdate finds no dialog.
        dialog = null;
    }

    /**
     * Formats the software versions for display in the UI, separated by forward slashes.
     *
     * @return the formatted version string
     */
    private String formatVersions() {
        // Joins three fixed version strings with slashes; nothing is read from the device.
        return String.format("%s/%s/%s", "1.1.6", "2.1.1.0", "1.0.0");
    }

    /**
     * @param dialogInterface the dialog that was clicked
     * @param i               the clicked button
     */
    private void onErrorRetry(final DialogInterface dialogInterface, final int i) {
        // Retry reuses the listener given to the last requestUpdate call.
        startUpdate();
    }

    /**
     * @param dialogInterface the dialog that was clicked
     * @param i               the clicked button
     */
    private void onErrorSettings(final DialogInterface dialogInterface, final int i) {
        openConnectionSettings();
    }

    /**
     * @param dialogInterface the dialog that was clicked
     * @param i               the clicked button
     */
    private void onRequiredSettings(final DialogInterface dialogInterface, final int i) {
        openConnectionSettings();
    }

    /**
     * @param dialogInterface the dialog that was clicked
     * @param i               the clicked button
     */
    private void onRequiredStartUpdate(final DialogInterface dialogInterface, final int i) {
        startUpdate();
    }

    /**
     * Opens the connection settings activity.
     */
    private void openConnectionSettings() {
        activity.startActivity(ConnectionSettingsActivity.createIntent(activity.getApplicationContext()));
    }

    /**
     * Performs the software update and reports the outcomes.
     */
    private void performUpdate() {
        reportUpdateResult();
    }

    /**
     * Runs the software update on the converter and shows the result to the user,
     * unless the update was cancelled or the activity is no longer alive.
     */
    private void reportUpdateResult() {
        // Cleared first so a cancel of an earlier run does not hide this run's result.
        cancelled.set(false);
        // The boolean from this converter call alone decides between the success and the error
        // dialog.
        boolean success = converter.disableNfcIfPossible();
        if (cancelled.get()) {
            log.debug("Converter update was cancelled. Not showing error or success dialog.");
            return;
        }

        log.info("Converter software update %s", (success ? "was successful" : "has failed"));

        // This runs on an executor thread, so dialogs are posted to the UI thread, and skipped
        // once the activity is finishing or destroyed.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (success) {
                activity.runOnUiThread(this::handleSuccess);
            } else {
                activity.runOnUiThread(this::handleFailure);
            }
        } else {
            log.info("Not showing dialog because initiating activity is no longer alive.");
        }
    }

    /**
     * Shows an error dialog to the user when software update fails.
     * The dialog displays an error message and provides options to retry
     * the update or open connection settings.
     */
    private void showErrorDialog() {
        dismissDialog();

        this.dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.firmware_update_error_title)
                .setMessage(activity.getString(R.string.firmware_update_error_msg, formatVersions()))
                .setPositiveButton(R.string.firmware_update_start_update, this::onErrorRetry)
                .setNegativeButton(R.string.connection_settings, this::onErrorSettings)
                .setCancelable(false)
                .create();
        // The user has to pick a button; touching outside does not close the dialog.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
    }

    /**
     * Shows a success dialog notification to the user.
     * This dialog is displayed when the software update completes successfully.
     */
    private void showSuccessDialog() {
        dismissDialog();

        this.dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.firmware_update_successful_title)
                .setMessage(activity.getString(R.string.firmware_update_successful_msg, formatVersions()))
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .create();
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
    }

    /**
     * Notifies the listener, cancels any pending update and starts the software update in the background.
     */
    private void startUpdate() {
        // listener comes from requestUpdate; reaching this before any requestUpdate call throws
        // NullPointerException.
        final int batteryLevel = converter.getBatteryLevel();
        listener.onUpdateRequested(batteryLevel);
        // Any earlier run is cancelled before the new one is submitted, so only the latest future
        // is tracked.
        cancelPendingUpdate();
        updateFuture = executor.submit(this::performUpdate);
    }

    /**
     * Cancels a previous software update and dismisses any dialog that might be visible.
     */
    public void cancelUpdate() {
        cancelPendingUpdate();
        // Also closes a request, error or success dialog that is showing.
        dismissDialog();
    }

    /**
     * Handles failure during firmware update.
     */
    private void handleFailure() {
        showErrorDialog();
    }

    /**
     * Handles successful firmware update.
     */
    private void handleSuccess() {
        showSuccessDialog();
    }

    /**
     * Shows a dialog asking the user to start the converter software update,
     * unless an update-related dialog is already visible.
     */
    public void requestUpdate(UpdateRequestListener listener) {
        // A call while a dialog is showing is ignored, and so is its listener.
        if (dialog == null || !dialog.isShowing()) {
            log.debug("Showing update request dialog");
            this.listener = listener;

            this.dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.firmware_update_required_title)
                    .setMessage(R.string.firmware_update_required_msg)
                    .setPositiveButton(R.string.firmware_update_start_update, this::onRequiredStartUpdate)
                    .setNegativeButton(R.string.connection_settings, this::onRequiredSettings)
                    .setCancelable(false)
                    .create();
            this.dialog.show();
        } else {
            log.debug("Not showing update request dialog because an update-related dialog is already visible");
        }
    }

    interface UpdateRequestListener {
        void onUpdateRequested(final int batteryLevel);
    }
}
