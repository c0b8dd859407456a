/*
 * Runs a device calibration workflow: restoreState reads the original and edited configurations
 * from the intent and picks a start state, and showStatus then moves through preparing, running,
 * reviewing and writing. Each calibration phase stops the current cyclic reading and starts a new
 * one with its own callback. Each callback drops results once the `state` field has moved on,
 * checks the device with checkMismatch, and pushes the configuration into the presenter. Writing
 * and ForceControl reset share the operationOngoing guard. A successful write sends cloud
 * requests, logs analytics, sets the activity result and closes. restoreState must run before any
 * showStatus(state!!) call.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.assistantlog.ConnectionException
import ch.evvarix.nfcapp.assistantlog.DeviceConnectionHolder
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudRequestFactory
import ch.evvarix.nfcapp.model.config.BundleData
import ch.evvarix.nfcapp.model.config.Configuration
import ch.evvarix.nfcapp.profile.DeviceProfileLoader
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater
import ch.ergon.android.util.AppLog
import dagger.android.AndroidInjection
import de.trox.flowcheck.R
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

/**
 * Handles reading, calibrating and writing device configuration.
 */
class CalibrationActivity : BaseConfigurationActivity() {

    /**
     * Owns sampling, the ForceControl set and reset values, and configuration reads and writes;
     * every phase hands its device work to it.
     */
    @Inject
    lateinit var deviceController: CalibrationPresenter
    /**
     * Turns the diff configuration into cloud requests after a successful write; a CloudException
     * from it is only logged.
     */
    @Inject
    lateinit var cloudSyncService: CloudRequestFactory
    /**
     * Receives a CALIBRATION_COMPLETED event after a successful write, and only when the edited
     * configuration is not empty.
     */
    @Inject
    lateinit var analyticsLogger: AssistantEventLogEventHandler

    /**
     * Current state of the activity.
     */
    private var state: DeviceStatus? = null
    /**
     * Shared by writeCalibratedParameters and resetForceControl so that only one of them runs at a
     * time; compareAndSet claims it, and only the write error path clears it here.
     */
    private val operationOngoing = AtomicBoolean(false)
    /**
     * Resolves the UI profile for the original configuration's device profile inside restoreState.
     */
    @Inject
    lateinit var profileResolver: DeviceProfileLoader

    /**
     * When the current view state reports isPowerOn as false, cyclic reading stops and a
     * ForceControl reset is started. super.onBackPressed runs in both cases and does not wait for
     * the reset to finish.
     */
    override fun onBackPressed() {
        val p = stateManager.currentState
        if (!p.isPowerOn) {
            deviceController.stopReading()
            resetForceControl()
        }
        super.onBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so the lateinit fields are set before the base
        // class runs any of this class's overrides.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        model.setActive(true)
        // INVISIBLE hides the app bar but, unlike GONE, keeps its layout space.
        setAppBarVisibility(View.INVISIBLE)
    }

    /**
     * Because the super call is left out, Android does not reapply the saved view hierarchy state.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // instance state is not restored
    }

    override fun onPause() {
        // Cyclic reading stops whenever the activity leaves the foreground; onResume restarts it
        // by replaying the stored state.
        deviceController.stopReading()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // While the CONVERTER_OFF view is current, resuming leaves that view in place instead of
        // replaying the stored state.
        if (currentStatus !== OperationState.CONVERTER_OFF) {
            // state is set in restoreState; the calls to showStatus(state!!) in this class rely
            // on it having run.
            showStatus(state!!)
        }
    }

    override fun onTryingToReconnect(connection: DeviceConnectionHolder) {
        // Clears any overlay, such as the too-low message from PreparingCallback, then replays the
        // stored state so reading restarts with a fresh callback.
        hideOverlay()
        showStatus(state!!)
    }

    /**
     * Serves as the first title of every state definition.
     */
    override fun getTitleRes(): Int {
        return R.string.calibration_context_title
    }

    override fun start() {
        // The stored state is replayed before the base class start runs.
        showStatus(state!!)
        super.start()
    }

    override fun onDidReconnect(connection: DeviceConnectionHolder) {
        // The base class handles the reconnect first. Replaying the stored state afterwards
        // restarts cyclic reading with a new callback for that phase.
        super.onDidReconnect(connection)
        showStatus(state!!)
    }

    private fun handleError(e: Exception) {
        // The device is released first. A ConnectionException with remedy TRY_AGAIN, while the NFC
        // preference is off, stops reading and calls retryScan. Any other error goes to
        // handleCommunicationError, which also stops reading; this includes TRY_AGAIN when the NFC
        // preference is on.
        releaseDevice()
        if (e is ConnectionException && e.remedy === ConnectionException.ConnectionRemedy.TRY_AGAIN && !isPreferenceNfcEnabled) {
            deviceController.stopReading()
            this.retryScan()
        } else {
            handleCommunicationError(e)
        }
    }

    /**
     * Checks whether the given configuration belongs to the edited device and whether the device is powered.
     * A detected mismatch is reported as communication error.
     *
     * @param newConfig configuration for checking
     * @return true if mismatch detected or no edited configuration is present
     */
    private fun checkMismatch(newConfig: Configuration?): Boolean {

        // The serial check runs before the completeness check. A configuration from another device
        // is therefore reported as a wrong serial even when it is also incomplete. When an edited
        // configuration exists, newConfig!! throws NullPointerException on a null result.
        val currentConfig = editedConfiguration
        if (currentConfig == null) {
            // With no edited configuration, the result counts as a mismatch but no error is
            // reported, so callers drop it silently.
            return true
        } else if (currentConfig.serialNumber != newConfig!!.serialNumber) {
            // The error carries the short serial strings of both devices; the new device's serial
            // may be null.
            handleCommunicationError(
                ConnectionException.WrongSerialNumberException(
                    currentConfig.serialNumber.toShortString(),
                    newConfig.serialNumber?.toShortString()
                )
            )
            return true
        } else if (!newConfig.isComplete) {
            // An incomplete configuration is treated as an unpowered device and reported with the
            // WRONG_POWER_STATE remedy.
            handleCommunicationError(
                ConnectionException(
                    Exception("Device must be powered."),
                    ConnectionException.ConnectionRemedy.WRONG_POWER_STATE
                )
            )
            return true
        }

        return false
    }

    /**
     * Applies the ForceControl reset value, then calls readConfiguration on the edited
     * configuration with the flag set to true. On success it builds the diff, sends cloud
     * requests, logs analytics, sets the result and closes; on failure it reports the error and
     * frees the guard.
     */
    private fun writeCalibratedParameters() {

        // Ensure that only one set back operation is ongoing
        if (!operationOngoing.compareAndSet(false, true)) {
            logger.debug("Not initiating setting back ForceControl, operation ongoing")
            return
        }

        // write parameters
        logger.debug("Setting back ForceControl and writing calibrated parameters")
        // This call matches the one in resetForceControl except that the second argument here is
        // true instead of false.
        deviceController.applyForceControlResetValue()
        deviceController.readConfiguration(
            editedConfiguration,
            true,
            object : CyclicConfigurationUpdater.CyclicUpdateCallback {

                override fun onResult(config: Configuration?) {

                    // return refreshed configuration
                    logger.debug("Parameters successfully written. ")
                    // The same diff configuration feeds both the cloud requests and the result
                    // bundle.
                    val diffConfiguration = deviceController.buildConfiguration()

                    try {
                        // cloud
                        val cloudRequests =
                            cloudSyncService.createDeviceDataRequests(diffConfiguration)
                        // Requests are sent only when no metadata update is pending and at least
                        // one request was built.
                        if (!needsMetaDataUpdate() && !cloudRequests.isEmpty()) {
                            sendCloudRequests(cloudRequests)
                        }
                    } catch (e: CloudException) {
                        // A cloud failure is only logged. The result is still set and the activity
                        // still closes.
                        cloudLogger.errorMessage("Cloud not available.", e)
                    }

                    if (!editedConfiguration.isEmpty) {
                        analyticsLogger.onEventStart(
                            editedConfiguration,
                            Date(),
                            AssistantEventLogEntry.EventId.CALIBRATION_COMPLETED
                        )
                    }

                    // RESULT_FIRST_USER with the diff as "updatedConfig" and "overwriteEdited" set
                    // to true; the caller reads these keys.
                    setResult(RESULT_FIRST_USER, Intent()
                        .putExtra("updatedConfig", diffConfiguration.toBundle())
                        .putExtra("overwriteEdited", true))

                    // super@CalibrationActivity skips this class's onBackPressed, so a successful
                    // write never starts a ForceControl reset. The isDestroyed check skips closing
                    // if the activity is already gone when the callback arrives.
                    if (!isDestroyed) {
                        super@CalibrationActivity.onBackPressed()
                    }
                }

                override fun onError(e: Exception) {
                    // The error is reported first. Clearing the guard afterwards lets another
                    // write or reset start, for example from pressing the write button again.
                    logger.errorWithException(e, "Parameters could not be written. ")
                    handleCommunicationError(e)

                    // set back atomic boolean
                    operationOngoing.set(false)
                }
            })
    }

    /**
     * Uses the same guard as the write, so a back press during writing starts no reset. The
     * runnable from createPendingRunnable is taken before the reset value is applied, and
     * ForceControlCallback runs it whether the read succeeds or fails.
     */
    private fun resetForceControl() {
        // Ensure that only one set back operation is ongoing
        if (!operationOngoing.compareAndSet(false, true)) {
            logger.debug("Not initiating, setting back ForceControl, operation ongoing.")
            return
        }

        // write parameters
        logger.debug("Setting back ForceControl.")
        val runnable = createPendingRunnable()
        deviceController.applyForceControlResetValue()
        deviceController.readConfiguration(
            editedConfiguration,
            false,
            ForceControlCallback(runnable)
        )
    }

    /**
     * Starts cyclic reading with the given callback, or switches to the state that prevents it.
     */
    private fun startCyclicCommunication(callback: CyclicConfigurationUpdater.CyclicUpdateCallback) {
        // Trace: if the NFC preference is off, no tag is connected and no metadata update is
        // pending, only READY is shown. If the NFC preference is off otherwise, or the converter
        // is connected, reading starts. Example: with the preference on, the converter connected
        // and a metadata update pending, reading starts without resetConnection. With the
        // preference on and no converter, CONVERTER_OFF is shown.
        logger.debug("Starting cyclic communication.")
        if (!isPreferenceNfcEnabled && !nfcController.isTagConnected && !needsMetaDataUpdate()) {
            showStatus(OperationState.READY)
            return
        }
        if (!isPreferenceNfcEnabled || isConverterConnected()) {
            if (isPreferenceNfcEnabled && !needsMetaDataUpdate()) {
                resetConnection(null)
            }
            try {
                deviceController.startContinuousRead(callback)
            } catch (e: IllegalArgumentException) {
                // An IllegalArgumentException from startContinuousRead is only logged; no reading
                // runs and the view shown stays unchanged.
                logger.debug("Not starting cyclic reading due to: " + e.message)
            }
            return
        }
        showStatus(OperationState.CONVERTER_OFF)
    }

    private fun stopCyclicCommunication() {
        logger.debug("Stopping cyclic communication.")
        // Each calibration phase calls this before starting its own reading; an
        // IllegalArgumentException from stopReading is only logged.
        try {
            deviceController.stopReading()
        } catch (e: IllegalArgumentException) {
            logger.debug("Not starting cyclic reading due to: " + e.message)
        }
    }

    override fun showStatus(state: DeviceStatus) {
        // Example: for RUNNING_CALIBRATION, the state is stored and the view shown. Progress
        // starts from estimateDuration, reading stops, and a RunningCallback is built, whose init
        // resets the sampler. startCyclicCommunication then runs with that callback.
        val callback: CyclicConfigurationUpdater.CyclicUpdateCallback
        if (state === CalibrationState.PREPARING_FOR_CALIBRATION) {
            // The field is set before reading restarts, so the new callback's state check accepts
            // its results.
            this.state = state
            super.showStatus(CalibrationState.PREPARING_FOR_CALIBRATION)
            // The ForceControl set value is applied on entering preparation; the reset value is
            // applied later by the write or by the back press.
            deviceController.applyForceControlSetValue()
            stopCyclicCommunication()
            callback = PreparingCallback()
        } else if (state === CalibrationState.RUNNING_CALIBRATION) {
            this.state = state
            super.showStatus(CalibrationState.RUNNING_CALIBRATION)
            // The running progress is sized by estimateDuration; the writing progress uses
            // getMaxRetries.
            stateManager.startProgress(deviceController.estimateDuration(isPreferenceNfcEnabled))
            stopCyclicCommunication()
            // Because the sampler resets in the callback's init, re-entering this phase on resume
            // or reconnect restarts sampling from scratch.
            callback = RunningCallback()
        } else if (state === CalibrationState.REVIEWING_CALIBRATION_RESULTS) {
            this.state = state
            super.showStatus(CalibrationState.REVIEWING_CALIBRATION_RESULTS)
            stopCyclicCommunication()
            callback = ReviewCallback()
        } else if (state === OperationState.WRITING) {
            this.state = state
            // With no connection and no metadata update pending, only the READY view is shown.
            // this.state stays WRITING, so a later showStatus(state!!) on resume or reconnect
            // starts the write again.
            if (!needsMetaDataUpdate() && !isPreferenceNfcEnabled && !nfcController.isTagConnected) {
                super.showStatus(OperationState.READY)
                return
            }
            super.showStatus(OperationState.WRITING)
            stateManager.startProgress(deviceController.getMaxRetries())
            // Cyclic reading is stopped before writeCalibratedParameters issues its own
            // readConfiguration call.
            deviceController.stopReading()
            writeCalibratedParameters()
            return
        } else {
            // Other states only change the view and leave the field alone. A later resume
            // therefore replays the last calibration phase, for example after an error view.
            super.showStatus(state)
            return
        }
        startCyclicCommunication(callback)
    }

    override fun setupViews() {
        // Back buttons call this class's onBackPressed, so they may trigger a ForceControl reset.
        // The forward buttons move from preparation to running and from review to writing. The
        // phase callbacks toggle whether forward is enabled.
        dispatchStatus(
            CalibrationState.PREPARING_FOR_CALIBRATION,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .withTitleResources(titleRes, R.string.calibration_preparation_title)
                .withBackButton(
                    R.string.calibration_exit_button_text
                ) { this.onBackPressed() }
                .withForwardButton(R.string.calibration_start_button_text) {
                    showStatus(
                        CalibrationState.RUNNING_CALIBRATION
                    )
                }
                .build())
        dispatchStatus(
            CalibrationState.REVIEWING_CALIBRATION_RESULTS,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .withTitleResources(titleRes, R.string.calibration_review_title)
                .withBackButton(
                    R.string.calibration_exit_button_text
                ) { this.onBackPressed() }
                .withForwardButton(R.string.calibration_write_button_text) {
                    showStatus(
                        OperationState.WRITING
                    )
                }
                .build())
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // Both extras are cast with `as Configuration`, so a missing extra or a bundle of another
        // type fails here with a ClassCastException or NullPointerException.
        val initialConfiguration =
            BundleData.fromBundle(
                intent.getBundleExtra("origConfig"),
                this
            ) as Configuration
        val editedConfiguration =
            BundleData.fromBundle(
                intent.getBundleExtra("editedConfig"),
                this
            ) as Configuration

        val profile = initialConfiguration.deviceProfile
        val uiProfile = profileResolver.getUiProfile(profile)

        // The configuration returned by initialize is passed as the third argument to
        // applyConfiguration, after the original and edited ones.
        val updatedConfiguration = deviceController.initialize(this, profile, uiProfile)

        applyConfiguration(initialConfiguration, editedConfiguration, updatedConfiguration)

        // set start state based on passed configuration
        state =
            if (initialConfiguration.isConnected)
                // isConnected is checked first, so an original configuration that is both
                // connected and incomplete starts in the read-only error rather than the
                // not-powered one.
                CalibrationState.ERROR_INITIAL_CONFIGURATION_IS_READ_ONLY_DEVICE
            else if (!initialConfiguration.isComplete)
                CalibrationState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED
            else
                CalibrationState.PREPARING_FOR_CALIBRATION
    }

    override fun registerStates() {
        // Registers one view definition per state id, which showStatus later selects; READY uses
        // the scan and converter placement animations.
        notifyStatus(
            OperationState.READY,
            InfoState()
                .setTitles(titleRes, R.string.calibration_ready_title)
                .setMessageForMode(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                .setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .createState()
        )
        notifyStatus(
            OperationState.READING,
            ProgressState()
                .setTitles(titleRes, R.string.scan_progress_title)
                .setMessageForMode(
                    R.string.scan_progress_message,
                    R.string.scan_progress_message_converter
                )
                .createState()
        )
        notifyStatus(
            OperationState.CONVERTER_OFF,
            InfoState()
                .setTitles(titleRes, R.string.start_view_title_waiting)
                .setMessage(R.string.start_view_msg_waiting)
                .setMessageArgs("?")
                .setIcon(R.drawable.converter_switch_on_animation)
                .createState()
        )
        notifyStatus(
            OperationState.CONVERTER_POWER_SAVING,
            InfoState()
                .setTitles(titleRes, R.string.power_saving_title)
                .setMessage(R.string.power_saving_msg)
                .setIcon(R.drawable.converter_power_saving_animation)
                .createState()
        )
        // getState must find the power-saving state registered just above, so this call has to
        // stay after that notifyStatus. Its button resets the connection with READY as the target.
        stateManager.getState(OperationState.CONVERTER_POWER_SAVING).setButton(
            R.drawable.ic_restart_nfc, 0,
            View.OnClickListener { resetConnection(OperationState.READY) }, ContextCompat.getColor(this, R.color.graphics_primary)
        )
        notifyStatus(
            OperationState.CONVERTER_UPDATE,
            ProgressState()
                .setTitles(titleRes, R.string.firmware_update_title)
                .setMessage(R.string.firmware_update_msg)
                .createState()
        )
        notifyStatus(
            OperationState.CONVERTER_UPDATE,
            ProgressState()
                .setTitles(titleRes, R.string.firmware_update_title)
                .setMessage(R.string.firmware_update_msg)
                .createState()
        )
        // WRITING and RUNNING_CALIBRATION are the progress views built with lock().
        notifyStatus(
            OperationState.WRITING,
            ProgressState()
                .setTitles(titleRes, R.string.transmit_progress_title)
                .setMessageForMode(
                    R.string.transmit_progress_message,
                    R.string.transmit_progress_message_converter
                )
                .lock()
                .createState()
        )
        notifyStatus(
            OperationState.ERROR_TRY_AGAIN,
            ErrorState()
                .setTitles(titleRes, R.string.communication_error_title)
                .setMessageForMode(
                    R.string.scan_error_message_try_again,
                    R.string.scan_error_message_try_again_converter
                )
                .createState()
        )
        notifyStatus(
            OperationState.ERROR_POWER_ON,
            ErrorState()
                .setTitles(titleRes, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_power_on)
                .createState()
        )
        notifyStatus(
            OperationState.ERROR_PROFILE_MISMATCH,
            ErrorState()
                .setTitles(titleRes, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_device)
                .setMessageArgs(getString(R.string.app_name))
                .createState()
        )
        notifyStatus(
            OperationState.ERROR_WRONG_TYPE,
            ErrorState()
                .setTitles(titleRes, R.string.transmit_error_wrongType_title)
                .setMessageForMode(
                    R.string.calibration_error_wrongType_message, R.string.calibration_error_wrongType_message_converter)
                .setMessageArgs("?", "?")
                .createState()
        )
        notifyStatus(
            OperationState.ERROR_WRITE_FAILED,
            ErrorState()
                .setTitles(titleRes, R.string.transmit_error_writeFailed_title)
                .setMessageForMode(
                    R.string.transmit_error_writeFailed_message, R.string.transmit_error_writeFailed_message_converter)
                .createState()
        )
        notifyStatus(
            OperationState.ERROR_WRITE_WRONG_POWER_STATE,
            ErrorState()
                .setTitles(titleRes, R.string.transmit_error_writeFailed_title)
                .setMessage(R.string.calibration_error_wrongPowerState_message)
                .createState()
        )
        notifyStatus(
            OperationState.ERROR_WRONG_DEVICE,
            ErrorState()
                .setTitles(titleRes, R.string.transmit_error_wrongDevice_title)
                .setMessageForMode(
                    R.string.calibration_error_wrongDevice_message,
                    R.string.calibration_error_wrongDevice_message_converter
                )
                .setMessageArgs("?")
                .createState()
        )
        notifyStatus(
            OperationState.ERROR_WRONG_POWER_STATE,
            ErrorState()
                .setTitles(titleRes, R.string.transmit_error_writeFailed_title)
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .createState()
        )
        notifyStatus(
            CalibrationState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
            ErrorState()
                .setTitles(titleRes, R.string.calibration_initial_configuration_not_powered_title)
                .setMessage(R.string.calibration_initial_configuration_not_powered_message)
                .createState()
        )
        notifyStatus(
            CalibrationState.ERROR_INITIAL_CONFIGURATION_IS_READ_ONLY_DEVICE,
            ErrorState()
                .setTitles(titleRes, R.string.calibration_initial_configuration_read_only_title)
                .setMessage(R.string.calibration_initial_configuration_read_only_message)
                .createState()
        )
        notifyStatus(
            OperationState.ERROR_UNSUPPORTED_TAG,
            ErrorState()
                .setTitles(titleRes, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_tag)
                .setMessageArgs(getString(R.string.app_name))
                .createState()
        )
        notifyStatus(
            OperationState.ERROR_EEPROM_UNINITIALIZED,
            ErrorState()
                .setTitles(titleRes, R.string.empty)
                .setMessage(R.string.scan_error_message_eeprom_uninitialized)
                .createState()
        )
        notifyStatus(
            CalibrationState.RUNNING_CALIBRATION,
            ProgressState()
                .setTitles(titleRes, R.string.calibration_running_title)
                .setMessageForMode(
                    R.string.scan_progress_message,
                    R.string.scan_progress_message_converter
                )
                .lock()
                .createState()
        )

        stateManager.setPreviewFlags(false, false, false)
    }

    private fun setForwardButtonEnabled(enabled: Boolean) {
        // The !! throws a NullPointerException if the current layout has no button_forward.
        findViewById<View>(R.id.button_forward)!!.isEnabled = enabled
    }

    /**
     * Stops reading before the error is handled by the default handler.
     */
    override fun handleCommunicationError(cause: Exception) {
        // stop reading
        deviceController.stopReading()

        // forward to default handler
        super.handleCommunicationError(cause)
    }

    /**
     * Handles latest configuration during preparation phase.
     */
    private inner class PreparingCallback : CyclicConfigurationUpdater.CyclicUpdateCallback {

        /**
         * Validates the configuration and writes it to the presenter.
         */
        override fun onResult(newConfig: Configuration?) {
            // Ensure we are still in preparation state
            if (state != CalibrationState.PREPARING_FOR_CALIBRATION) {
                // A result that arrives after the state has moved on is dropped, so only the
                // current phase's callback updates the presenter.
                return
            }

            // checkMismatch has already reported any error, so the result is simply skipped.
            if (checkMismatch(newConfig)) {
                return
            }

            // update configuration
            deviceController.writeConfiguration(newConfig)

            // check whether the actual value is too low
            if (deviceController.isBelowLowerLimit) {
                // The button stays disabled and the overlay stays visible until a later result is
                // no longer below the lower limit.
                setForwardButtonEnabled(false)
                showOverlayMessage(getString(R.string.actual_dp_too_low))
            } else {
                hideOverlay()
                setForwardButtonEnabled(true)
            }
        }

        /**
         * Disables the forward button and reports the error.
         *
         * @param e    exception thrown while reading
         */
        override fun onError(e: Exception) {
            // Unlike RunningCallback, errors here go through handleError, which may call retryScan
            // instead of showing an error.
            setForwardButtonEnabled(false)
            handleError(e)
        }

    }

    /**
     * Handles latest configuration during running phase.
     */
    private inner class RunningCallback : CyclicConfigurationUpdater.CyclicUpdateCallback {
        /**
         * Runs on every construction, that is, each time showStatus enters RUNNING_CALIBRATION.
         */
        init {
            // reset calibration state
            deviceController.resetSampler()
        }

        /**
         * Validates the configuration and writes it to the presenter.
         */
        override fun onResult(newConfig: Configuration?) {
            // Ensure we are still in calibration state
            if (state != CalibrationState.RUNNING_CALIBRATION) {
                return
            }

            if (checkMismatch(newConfig)) {
                return
            }

            // update configuration
            deviceController.writeConfiguration(newConfig)
            // Forward is re-enabled on every accepted result, undoing a disable left over from
            // preparation.
            setForwardButtonEnabled(true)

            // When takeSample returns true the run ends. Progress is cancelled, and the review
            // state stops reading and starts ReviewCallback.
            if (deviceController.takeSample()) {
                // cancel the running progress before switching to the review
                stateManager.cancelProgress()
                showStatus(CalibrationState.REVIEWING_CALIBRATION_RESULTS)
            }
        }

        /**
         * Releases the device and reports the error.
         *
         * @param e    exception thrown while reading
         */
        override fun onError(e: Exception) {
            // Errors while running go straight to the communication error handler, with no retry
            // path; the device is released first.
            releaseDevice()
            handleCommunicationError(e)
        }

    }

    /**
     * Handles latest configuration during review phase.
     */
    private inner class ReviewCallback : CyclicConfigurationUpdater.CyclicUpdateCallback {

        /**
         * Validates the configuration and writes it to the presenter.
         */
        override fun onResult(newConfig: Configuration?) {
            // Ensure we are still in review state
            if (state != CalibrationState.REVIEWING_CALIBRATION_RESULTS) {
                return
            }

            if (checkMismatch(newConfig)) {
                return
            }

            // update configuration
            deviceController.writeConfiguration(newConfig)
            // Each accepted result re-enables the forward button, which starts the write.
            setForwardButtonEnabled(true)
        }

        /**
         * Reports the error.
         *
         * @param e    exception thrown while reading
         */
        override fun onError(e: Exception) {
            // Same path as preparation: a TRY_AGAIN connection error with the NFC preference off
            // leads to retryScan.
            handleError(e)
        }

    }

    /**
     * Handles the result of setting back ForceControl.
     */
    private class ForceControlCallback(private val callback: Runnable) :
        CyclicConfigurationUpdater.CyclicUpdateCallback {

        /**
         * The configuration read back is ignored. Result and error run the same runnable, so the
         * pending step follows whatever the outcome.
         */
        override fun onResult(newConfig: Configuration?) {
            logger.debug("ForceControl was successfully set back. ")
            callback.run()
        }

        override fun onError(e: Exception) {
            logger.errorWithException(e, "ForceControl could not be set back. ")
            callback.run()
        }

    }

    companion object {

        /**
         * Both loggers use this class as their tag; cloudLogger is only used for cloud failures
         * during the write.
         */
        private val logger = AppLog.TaggedLogger(CalibrationActivity::class.java)
        private val cloudLogger = AppLog.TaggedLogger(CalibrationActivity::class.java)

        /**
         * Creates the intent for calling this activity.
         *
         * @param context                 context to create intent with
         * @param originalConfiguration   original configuration
         * @param editedConfiguration     edited configuration
         * @return intent for calling this activity
         */
        @JvmStatic
        @Keep
        fun createIntent(context: Context?, originalConfiguration: Configuration, editedConfiguration: Configuration): Intent {
            // The extra keys "origConfig" and "editedConfig" must match the keys restoreState
            // reads with getBundleExtra.
            val intent = Intent(context, CalibrationActivity::class.java)
            intent.putExtra("origConfig", originalConfiguration.toBundle())
            intent.putExtra("editedConfig", editedConfiguration.toBundle())
            return intent
        }
    }
}
