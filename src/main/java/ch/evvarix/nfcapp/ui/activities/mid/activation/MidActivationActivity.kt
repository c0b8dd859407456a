/*
 * Drives the MID activation screen by pairing each operation state or activation step with the
 * view state shown for it, and by wiring the buttons that move the flow between steps.
 * registerStates builds the reading, writing, error and converter states with builder chains.
 * setupViews builds the workflow screens with StateDefinitionBuilder. onCreate injects the
 * controller, lets the base class start, then wraps the controller in a StateHandler and moves it
 * to the init step. Buttons then lead from configuration to review to writing, and a failed result
 * back to reading again.
 */
package ch.evvarix.nfcapp.ui.activities.mid.activation

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder
import ch.evvarix.nfcapp.ui.activities.OperationState
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity.ErrorState
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity.InfoState
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity.ProgressState
import ch.evvarix.nfcapp.ui.activities.config.ActivityController
import ch.evvarix.nfcapp.ui.activities.config.StateHandler
import ch.evvarix.nfcapp.ui.activities.mid.activation.flow.MidActivationStep
import ch.evvarix.nfcapp.ui.activities.mid.activation.flow.MidPermissionStep
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportLauncher
import ch.evvarix.nfcapp.ui.activities.mid.ActivationMode
import ch.evvarix.nfcapp.ui.activities.mid.ErrorState as MidErrorState
import ch.evvarix.nfcapp.ui.activities.mid.ActivityHost
import dagger.android.AndroidInjection
import de.trox.flowcheck.R
import javax.inject.Inject

/**
 * Activity for MID activation; its behaviour comes from the states paired with keys below and from
 * the injected controller that every step transition is routed through.
 */
class MidActivationActivity : ActivityHost() {

    /**
     * Set by AndroidInjection.inject in onCreate; reading it before that throws
     * UninitializedPropertyAccessException, so getController and createDefaultUiProfile depend on
     * injection running first.
     */
    @Inject
    lateinit var midController: MidActivationController

    /**
     * Runs the base registration first, then adds the activation-specific entries; every entry
     * passes titleRes as its main title, so only the subtitle and message differ between states.
     */
    override fun registerStates() {
        super.registerStates()
        apply {
            // Each ...ForMode call takes a pair of resources, a plain one and a converter variant,
            // and leaves the choice between them to the state builder.
            notifyStatus(OperationState.READY,
                    InfoState()
                            .setTitles(titleRes, R.string.empty)
                            .setMessageForMode(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                            .setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                            .createState())
            // READ_AGAIN and READ_RESULT get identical progress definitions, so both reading
            // phases look the same to the user.
            notifyStatus(MidActivationStep.READ_AGAIN,
                    ProgressState()
                            .setTitles(titleRes, R.string.scan_progress_title)
                            .setMessageForMode(R.string.scan_progress_message, R.string.scan_progress_message_converter)
                            .createState())
            notifyStatus(MidActivationStep.READ_RESULT,
                    ProgressState()
                            .setTitles(titleRes, R.string.scan_progress_title)
                            .setMessageForMode(R.string.scan_progress_message, R.string.scan_progress_message_converter)
                            .createState())
            // Of all the states built here, only the write step calls lock() before createState.
            notifyStatus(MidActivationStep.WRITING,
                    ProgressState()
                            .setTitles(titleRes, R.string.transmit_progress_title)
                            .setMessageForMode(R.string.transmit_progress_message, R.string.transmit_progress_message_converter)
                            .lock()
                            .createState())
            notifyStatus(OperationState.ERROR_TRY_AGAIN,
                    ErrorState()
                            .setTitles(titleRes, R.string.communication_error_title)
                            .setMessageForMode(R.string.scan_error_message_try_again, R.string.scan_error_message_try_again_converter)
                            .createState())
            notifyStatus(OperationState.ERROR_POWER_ON,
                    ErrorState()
                            .setTitles(titleRes, R.string.mid_activation_error_wrongPowerState_message)
                            .setMessage(R.string.scan_error_message_power_on)
                            .createState())
            notifyStatus(OperationState.ERROR_PROFILE_MISMATCH,
                    ErrorState()
                            .setTitles(titleRes, R.string.communication_error_title)
                            .setMessage(R.string.scan_error_message_unsupported_device)
                            .setMessageArgs(getString(R.string.app_name))
                            .createState())
            // The "?" values fill the message's format arguments: two here for the wrong-type
            // message, one for the wrong-device message below.
            notifyStatus(OperationState.ERROR_WRONG_TYPE,
                    ErrorState()
                            .setTitles(titleRes, R.string.transmit_error_wrongType_title)
                            .setMessageForMode(R.string.mid_activation_error_wrongType_message, R.string.mid_activation_error_wrongType_message)
                            .setMessageArgs("?", "?")
                            .createState())
            notifyStatus(OperationState.ERROR_WRONG_DEVICE,
                    ErrorState()
                            .setTitles(titleRes, R.string.transmit_error_wrongDevice_title)
                            .setMessageForMode(R.string.mid_activation_error_wrongDevice_message, R.string.mid_activation_error_wrongDevice_message)
                            .setMessageArgs("?")
                            .createState())
            notifyStatus(OperationState.ERROR_WRONG_POWER_STATE,
                    ErrorState()
                            .setTitles(titleRes, R.string.mid_activation_error_wrongPowerState_message)
                            .setMessage(R.string.transmit_error_wrongPowerState_message)
                            .createState())
            // MidErrorState is the import alias for the MID package's ErrorState, kept apart from
            // NfcBaseActivity.ErrorState, which builds the state objects.
            notifyStatus(MidErrorState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
                    ErrorState()
                            .setTitles(titleRes, R.string.initial_configuration_not_powered_title)
                            .setMessage(R.string.mid_activation_configuration_not_powered_message)
                            .createState())
            notifyStatus(OperationState.ERROR_UNSUPPORTED_TAG,
                    ErrorState()
                            .setTitles(titleRes, R.string.communication_error_title)
                            .setMessage(R.string.scan_error_message_unsupported_tag)
                            .createState())
            notifyStatus(OperationState.ERROR_EEPROM_UNINITIALIZED,
                    ErrorState()
                            .setTitles(titleRes, R.string.empty)
                            .setMessage(R.string.scan_error_message_eeprom_uninitialized)
                            .createState())
            // All three preview flags are set to false before the converter states are added.
            stateManager.setPreviewFlags(false, false, false)

            notifyStatus(OperationState.CONVERTER_OFF,
                    InfoState()
                            .setTitles(titleRes, R.string.start_view_title_waiting)
                            .setMessage(R.string.start_view_msg_waiting)
                            .setMessageArgs("?")
                            .setIcon(R.drawable.converter_switch_on_animation)
                            .createState())

            // let binds the key once, so the same key is used both to pass the state in and to
            // look it up again for the button.
            OperationState.CONVERTER_POWER_SAVING.let {
                notifyStatus(it,
                        InfoState()
                                .setTitles(titleRes, R.string.power_saving_title)
                                .setMessage(R.string.power_saving_msg)
                                .setIcon(R.drawable.converter_power_saving_animation)
                                .createState())
                // The button is attached after notifyStatus by fetching the state again under this
                // key. Its click calls resetConnection(READY), and its colour is resolved through
                // ContextCompat.getColor against this activity.
                stateManager.getState(it).setButton(
                        R.drawable.ic_restart_nfc,
                        0,
                        View.OnClickListener { resetConnection(OperationState.READY) },
                        ContextCompat.getColor(this@MidActivationActivity, R.color.graphics_primary))
            }

            notifyStatus(OperationState.CONVERTER_UPDATE,
                    ProgressState()
                            .setTitles(titleRes, R.string.firmware_update_title)
                            .setMessage(R.string.firmware_update_msg)
                            .createState())
            // This state and the next two show only a title; their message is R.string.empty.
            notifyStatus(MidErrorState.ERROR_MID_LOCK_SET,
                    ErrorState()
                            .setTitles(titleRes, R.string.mid_activation_error_lock_set)
                            .setMessage(R.string.empty)
                            .createState())
            notifyStatus(MidErrorState.ERROR_HAS_NO_ROLE,
                    ErrorState()
                            .setTitles(titleRes, R.string.mid_activation_error_has_no_role)
                            .setMessage(R.string.empty)
                            .createState())
            notifyStatus(MidActivationStep.ERROR_PARAMETER_NOT_WRITTEN,
                    ErrorState()
                            .setTitles(titleRes, R.string.mid_activation_values_not_written)
                            .setMessage(R.string.empty)
                            .createState())
        }

    }

    /**
     * Returns the injected controller; onCreate also hands it to the StateHandler, so step
     * transitions and the base class share one controller.
     */
    override fun getController(): ActivityController {
        return midController
    }


    /**
     * The default UI profile is taken from the controller rather than built here.
     */
    override fun createDefaultUiProfile(): UiProfile {
        return midController.uiProfile
    }

    /**
     * Always reports an updated configuration.
     */
    override fun hasUpdatedConfig(): Boolean {
        return true
    }

    /**
     * Order matters: injection must come before super.onCreate so that midController is set for
     * any base-class code that asks for the controller.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        // The handler is created only after the base class has started, and it is immediately
        // moved to the init step; the buttons below call transitionTo on this handler.
        stateHandler = StateHandler(getController())
        stateHandler.transitionTo(MidActivationStep.MID_ACTIVATION_INIT)
    }

    /**
     * Every state uses it as its main title.
     */
    override fun getTitleRes(): Int {
        return R.string.mid_activation_screen_title
    }

    /**
     * Pairs each workflow step with a StateDefinitionBuilder screen. Forward and back buttons call
     * stateHandler.transitionTo or leave the screen, which sets the path permission,
     * configuration, review, writing, result.
     */
    override fun setupViews() {

        // The permission screen for an unknown permission state comes from
        // createAuthorizeStateDefinition in the base class.
        dispatchStatus(MidPermissionStep.MID_PERMISSION_UNKNOWN, createAuthorizeStateDefinition())

        // Built exactly like MID_ACTIVATION_CONFIGURATION below, with the same subtitle and a
        // forward button that goes to review.
        dispatchStatus(MidActivationStep.MID_ACTIVATION_CONFIGURATION_FORWARD_BUTTON_DISABLED,
                StateDefinitionBuilder(resources)
                        .withTitleResources(titleRes, R.string.mid_activation_configuration_subtitle_configuration)
                        .withForwardButton(R.string.workflow_continue_button_text) {
                            stateHandler.transitionTo(MidActivationStep.MID_ACTIVATION_REVIEW)
                        }
                        .build())

        dispatchStatus(MidActivationStep.MID_ACTIVATION_CONFIGURATION,
                StateDefinitionBuilder(resources)
                        .withTitleResources(titleRes, R.string.mid_activation_configuration_subtitle_configuration)
                        .withForwardButton(R.string.workflow_continue_button_text) {
                            stateHandler.transitionTo(MidActivationStep.MID_ACTIVATION_REVIEW)
                        }
                        .build())

        // On the review screen the forward button uses the write label and moves to WRITING, which
        // is the locked progress state registered above.
        dispatchStatus(MidActivationStep.MID_ACTIVATION_REVIEW,
                StateDefinitionBuilder(resources)
                        .withTitleResources(titleRes, R.string.mid_activation_configuration_subtitle_review)
                        .withForwardButton(R.string.mid_activation_write_button_text) {
                            stateHandler.transitionTo(MidActivationStep.WRITING)
                        }
                        .build())

        // The running screen has no buttons, so the user cannot move from here by button.
        dispatchStatus(MidActivationStep.MID_ACTIVATION_RUNNING,
                StateDefinitionBuilder(resources)
                        .withTitleResources(titleRes, R.string.mid_activation_configuration_subtitle_running)
                        .build())

        // A successful result offers a forward button that simply leaves, plus an optional back
        // button that leads to the report.
        dispatchStatus(MidActivationStep.MID_ACTIVATION_RESULT_OK,
                StateDefinitionBuilder(resources)
                        .withTitleResources(titleRes, R.string.mid_activation_subtitle_result_ok)
                        .withBackButton(R.string.mid_report_screen_title) {
                            // The report button leaves this screen through onBackPressed first,
                            // then starts the report for a result with the edited configuration.
                            onBackPressed()
                            MidReportLauncher.startForResult(this@MidActivationActivity, editedConfiguration)
                        }
                        .withBackButtonVisibility {
                            // The report button is visible only when both hold. For example, with
                            // a null midReportConfiguration it stays hidden even if the activation
                            // state is MID.
                            fullUiProfile.midReportConfiguration != null &&
                                    midController.midModel.activationState == ActivationMode.MID
                        }
                        .withForwardButton(R.string.mid_activation_ok_button_text) {
                            onBackPressed()
                        }
                        .build())

        // A failed result offers a single retry button.
        dispatchStatus(MidActivationStep.MID_ACTIVATION_RESULT_NOK,
                StateDefinitionBuilder(resources)
                        .withTitleResources(titleRes, R.string.mid_activation_subtitle_result_nok)
                        .withForwardButton(R.string.mid_activation_retry_button_text) {
                            // Retry returns to READ_AGAIN, reading the device again rather than
                            // going straight back to writing.
                            stateHandler.transitionTo(MidActivationStep.READ_AGAIN)
                        }
                        .build())

    }


}
