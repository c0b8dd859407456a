/*
 * Drives the reset-configuration and reboot-device screens for a connected device, choosing
 * between the two from an intent extra read in onCreate. The chosen action fixes the title on
 * every dialog state that registerStates builds, and decides whether the flow opens on a
 * confirmation screen or goes straight to writing. Steps move through a StateHandler built on the
 * injected controller, whose write callback later moves the screen to the restart-in-progress
 * step. From that step, both the exit button and the back key leave for the scan screen and finish
 * this activity.
 */
package ch.evvarix.nfcapp.ui.activities.resetandrestart

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.OperationState
import ch.evvarix.nfcapp.ui.activities.ScanActivity
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity.ErrorState
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity.InfoState
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity.ProgressState
import ch.evvarix.nfcapp.ui.activities.config.ActivityController
import ch.evvarix.nfcapp.ui.activities.config.DeviceConfigActivity
import ch.evvarix.nfcapp.ui.activities.config.StateHandler
import ch.evvarix.nfcapp.ui.activities.mid.ErrorState as MidErrorState
import ch.evvarix.nfcapp.ui.activities.resetandrestart.impl.ResetRestartStep
import dagger.android.AndroidInjection
import de.trox.flowcheck.R
import javax.inject.Inject

/**
 * Screen for both actions; which one runs is fixed once per launch by the intent extra.
 */
class ResetAndRestartActivity : DeviceConfigActivity() {
    /**
     * Filled by AndroidInjection.inject in onCreate, so getController and the StateHandler can
     * only use it after that call.
     */
    @Inject
    lateinit var resetController: ResetAndRestartController

    /**
     * Stays RESET until onCreate parses the extra; anything that reads the title earlier gets the
     * reset title.
     */
    private var action: RestartAction = RestartAction.RESET

    override fun getController(): ActivityController = resetController

    override fun hasUpdatedConfig(): Boolean {
        return false
    }

    override fun getTitleRes(): Int {
        // The title of every dialog. Any action other than RESET gets the reboot title.
        return if (action == RestartAction.RESET)
            R.string.reset_configuration_screen_title
        else
            R.string.reboot_device_screen_title
    }

    /**
     * Read-only view of the action; the controller reads it to pick the parameter to write and to
     * name the analytics screen.
     */
    val resetAction: RestartAction
        get() = action

    protected override fun registerStates() {
        // Every state below takes its title from getTitleRes, so each dialog shows the reset or
        // reboot title to match the action.
        notifyStatus(ResetRestartStep.WRITING,
            ProgressState().setTitles(getTitleRes(), R.string.transmit_progress_title)
                .setMessageForMode(R.string.transmit_progress_message, R.string.transmit_progress_message_converter)
                .lock()
                .createState())

        notifyStatus(OperationState.READY,
            InfoState().setTitles(getTitleRes(), R.string.empty)
                .setMessageForMode(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                .setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .createState())
        notifyStatus(OperationState.ERROR_TRY_AGAIN,
            ErrorState().setTitles(getTitleRes(), R.string.communication_error_title)
                .setMessageForMode(R.string.scan_error_message_try_again, R.string.scan_error_message_try_again_converter)
                .createState())
        // The title text is formatted into the wrong-power-state message, after which a separate
        // power-on message is set on the same builder.
        notifyStatus(OperationState.ERROR_POWER_ON,
            ErrorState()
                .setTitleAndMessage(getTitleRes(), resources.getString(R.string.workflow_error_wrong_power_state_message, resources.getString(getTitleRes())))
                .setMessage(R.string.scan_error_message_power_on)
                .createState())
        notifyStatus(OperationState.ERROR_PROFILE_MISMATCH,
            ErrorState().setTitles(getTitleRes(), R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_device)
                .setMessageArgs(getString(R.string.app_name))
                .createState())

        // The two message arguments are filled with literal question marks, and the same text is
        // used for both modes.
        notifyStatus(OperationState.ERROR_WRONG_TYPE,
            ErrorState().setTitles(getTitleRes(), R.string.transmit_error_wrongType_title)
                .setMessageForMode(R.string.reset_reboot_error_wrongType_message, R.string.reset_reboot_error_wrongType_message)
                .setMessageArgs("?", "?")
                .createState())

        notifyStatus(OperationState.ERROR_WRONG_DEVICE,
            ErrorState().setTitles(getTitleRes(), R.string.transmit_error_wrongDevice_title)
                .setMessageForMode(R.string.reset_reboot_error_wrong_device_message, R.string.reset_reboot_error_wrong_device_message)
                .setMessageArgs("?")
                .createState())

        notifyStatus(OperationState.ERROR_WRONG_POWER_STATE,
            ErrorState()
                .setTitleAndMessage(getTitleRes(), resources.getString(R.string.workflow_error_wrong_power_state_message, resources.getString(getTitleRes())))
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .createState())

        notifyStatus(MidErrorState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
            ErrorState().setTitles(getTitleRes(), R.string.initial_configuration_not_powered_title)
                .setMessage(R.string.workflow_error_wrong_power_state_message)
                .setMessageArgs(getString(getTitleRes()))
                .createState())

        notifyStatus(OperationState.ERROR_UNSUPPORTED_TAG,
            ErrorState().setTitles(getTitleRes(), R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_tag)
                .createState())

        notifyStatus(OperationState.ERROR_EEPROM_UNINITIALIZED,
            ErrorState().setTitles(getTitleRes(), R.string.empty)
                .setMessage(R.string.scan_error_message_eeprom_uninitialized)
                .createState())

        stateManager.setPreviewFlags(false, false, false)

        notifyStatus(OperationState.CONVERTER_OFF,
            InfoState().setTitles(getTitleRes(), R.string.start_view_title_waiting)
                .setMessage(R.string.start_view_msg_waiting)
                .setMessageArgs("?")
                .setIcon(R.drawable.converter_switch_on_animation)
                .createState())

        //**** Power save state ****
        val powerSavingState = OperationState.CONVERTER_POWER_SAVING
        // The power-saving dialog must be registered here, because the next statement looks the
        // state up again to attach its button.
        notifyStatus(powerSavingState,
            InfoState().setTitles(getTitleRes(), R.string.power_saving_title)
                .setMessage(R.string.power_saving_msg)
                .setIcon(R.drawable.converter_power_saving_animation)
                .createState())
        // The button's click restarts the connection and returns to the ready state; its colour is
        // taken from the app's primary graphics colour.
        stateManager.getState(powerSavingState).setButton(R.drawable.ic_restart_nfc,
            0,
            View.OnClickListener { resetConnection(OperationState.READY) },
            ContextCompat.getColor(this, R.color.graphics_primary)
        )

        notifyStatus(OperationState.CONVERTER_UPDATE,
            ProgressState().setTitles(getTitleRes(), R.string.firmware_update_title)
                .setMessage(R.string.firmware_update_msg)
                .createState())
    }

    protected override fun setupViews() {
        // Only the RESET path opens on this screen, and its title is always the reset title;
        // pressing forward starts the write step.
        dispatchStatus(ResetRestartStep.RESET_CONFIGURATION_WARNING,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .withTitleResources(R.string.reset_configuration_screen_title, R.string.empty)
                .withForwardButton(R.string.reset_configuration_reset_button) {
                    stateHandler.transitionTo(ResetRestartStep.WRITING)
                }
                .build()
        )

        // This step is reached after a successful write, through the controller's callback; its
        // exit button leaves for the scan screen.
        dispatchStatus(ResetRestartStep.RESTART_IN_PROGRESS,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .withTitleResources(getTitleRes(), R.string.empty)
                .withForwardButton(R.string.reset_configuration_exit_button) { returnToScanScreen() }
                .build()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)  //inject dependencies

        // Read before super.onCreate: until this point action is RESET, so getTitleRes would
        // return the reset title whatever was requested. A missing extra throws
        // NullPointerException; a string that is not a RestartAction name makes valueOf throw
        // IllegalArgumentException.
        val resetAction = intent.getStringExtra("restartAndResetAction")!!
        action = RestartAction.valueOf(resetAction)

        super.onCreate(savedInstanceState)

        // The handler is built only after injection and super.onCreate, because it needs the
        // injected controller.
        stateHandler = StateHandler(resetController)

        // RESET first shows a warning the user must confirm, while RESTART begins writing at once;
        // these are the only two RestartAction values.
        if (action == RestartAction.RESET) {
            stateHandler.transitionTo(ResetRestartStep.RESET_CONFIGURATION_WARNING)
        }
        else if (action == RestartAction.RESTART) {
            stateHandler.transitionTo(ResetRestartStep.WRITING)
        }

        // The !! throws if the layout has no view with this id.
        findViewById<View>(R.id.text_header_3)!!.visibility = View.INVISIBLE
    }

    override fun onBackPressed() {
        // Back during a restart leaves the whole flow for the scan screen; in every other step the
        // default back handling applies.
        if (stateHandler.currentState == ResetRestartStep.RESTART_IN_PROGRESS) {
            returnToScanScreen()
        }
        else {
            super.onBackPressed()
        }
    }

    /**
     * Resets the controller's view before opening the scan screen; finish then removes this
     * activity from the back stack.
     */
    private fun returnToScanScreen() {
        controller.resetView()

        startActivity(ScanActivity.createScanIntent())
        finish()
    }
}
