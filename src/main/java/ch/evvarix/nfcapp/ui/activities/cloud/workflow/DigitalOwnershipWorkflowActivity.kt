/*
 * Drives a screen that takes the user through changing a device's owner via the cloud, built on
 * DeviceConfigActivity. The injected controller is returned by getController and also handed to a
 * StateHandler created in onCreate, which starts the flow in INITIAL_LOG_IN. setupViews defines
 * titles and button actions for each ownership step, and registerStates defines the info, progress
 * and error screens for scanning and ownership failures. Button callbacks either move to another
 * step through stateHandler, end the activity with finishWithResult, or, from NO_CONNECTION, hand
 * off to a configurable workflow whose Continue button visibility comes from
 * evaluateContinueButtonVisibility.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.workflow

import android.os.Bundle
import android.view.View
import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollector
import ch.evvarix.nfcapp.profile.ProfileException
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder
import ch.evvarix.nfcapp.ui.activities.OperationState
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity.ErrorState
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity.InfoState
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity.ProgressState
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.digitalownership.OwnershipErrorState
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.digitalownership.OwnershipWorkflowState
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowNavigator
import ch.evvarix.nfcapp.ui.activities.config.DeviceConfigActivity
import ch.evvarix.nfcapp.ui.activities.config.StateHandler
import ch.ergon.android.util.AppLog
import com.squareup.otto.Bus
import dagger.android.AndroidInjection
import de.trox.flowcheck.R
import javax.inject.Inject

class DigitalOwnershipWorkflowActivity : DeviceConfigActivity() {

    /**
     * Registered with the event bus in onCreate and unregistered in onDestroy, so this activity
     * receives bus events only while it exists.
     */
    @Inject
    lateinit var bus: Bus

    /**
     * Turns the device profile's properties and the original configuration into the variable map
     * handed to the visibility script.
     */
    @Inject
    lateinit var javaScriptInputMapPreparation: PropertyValueCollector

    /**
     * The same instance is returned by getController and wrapped by the StateHandler, so screen
     * state and controller state stay tied to one object.
     */
    @Inject
    lateinit var digitalOwnershipWorkflowController: DigitalOwnershipWorkflowController

    @Inject
    lateinit var javaScriptExecutor: JavaScriptExecutor

    override fun hasUpdatedConfig() = true

    override fun getController(): DigitalOwnershipWorkflowController = digitalOwnershipWorkflowController

    /**
     * Returns true if the continue-button should be displayed, false otherwise.
     * A digital ownership workflow must exist; if a java-script function is configured,
     * it decides whether the continue button is visible.
     */
    fun evaluateContinueButtonVisibility() : Boolean {
        // Both values come from the same optional workflow configuration; if that configuration is
        // absent, both are null and the method returns false.
        val digitalOwnershipWorkflowName = fullUiProfile.getDigitalOwnershipWorkflowConfiguration()?.getDigitalOwnershipViaDeviceWorkflowName()
        val continueButtonVisibility = fullUiProfile.getDigitalOwnershipWorkflowConfiguration()?.isContinueButtonVisible()

        return if ((digitalOwnershipWorkflowName != null)) {
            // Example: workflow name set and no visibility script gives true; workflow name null
            // gives false whatever the script says.
            if (continueButtonVisibility == null) {
                // if there is no visibility-property specified, but the workflow exists, the continue-button shall always be visible.
                true
            } else {
                try {
                    // The script sees the current device profile properties together with the
                    // configuration as it was originally read, not the edited one.
                    val uiModel = model.filter
                    val properties = uiModel.deviceProfile.properties
                    val scriptVariables = javaScriptInputMapPreparation.collectValues(properties.toSet(), uiModel.originalConfiguration)
                    // A null result is turned into a ProfileException inside the same try block,
                    // so it is logged and treated as false, like any other script failure.
                    javaScriptExecutor.executeAs(scriptVariables, continueButtonVisibility, Boolean::class.java) ?: throw ProfileException("JavaScript function returned null (expected true/false), injected variables: $scriptVariables")
                } catch (e: ProfileException) {
                    // Failures are logged and hide the button rather than propagating, so a faulty
                    // profile script cannot break the screen.
                    LOG.profileErrorWithException(e, "Cannot execute visibility of Continue Button.")
                    false
                }
            }
        } else {
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to run before super.onCreate so that the lateinit fields are set before
        // any base-class code reads them; reading an unset lateinit throws
        // UninitializedPropertyAccessException.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        bus.register(this)

        model.setActive(true)

        setAppBarVisibility(View.VISIBLE)

        // Created only after super.onCreate; the button lambdas in setupViews read stateHandler at
        // click time, so they depend on this assignment having happened.
        stateHandler = StateHandler(digitalOwnershipWorkflowController)
        stateHandler.transitionTo(OwnershipWorkflowState.INITIAL_LOG_IN)

        // The !! makes a missing header view fail immediately with a NullPointerException instead
        // of being silently ignored.
        findViewById<View>(R.id.text_header_3)!!.visibility = View.INVISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Otto throws if an object is unregistered without being registered, so this must stay
        // paired with the register call in onCreate.
        bus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Re-evaluated on every resume, so the back button follows the controller's connection
        // state after returning from another screen.
        uiHandler.updateBackwardButton(digitalOwnershipWorkflowController.isDeviceConnected)
    }

    override fun setupViews() {
        // Login and cloud overview hide both navigation buttons; leaving these steps is left to
        // the controller, not to the user.
        dispatchStatus(OwnershipWorkflowState.INITIAL_LOG_IN, StateDefinitionBuilder(resources)
            .withTitleResources(titleRes, R.string.device_owner_management_authorize_subtitle)
            .withBackButtonVisibility { false }
            .withForwardButtonVisibility {false}
            .build())

        dispatchStatus(OwnershipWorkflowState.SHOW_CLOUD_OVERVIEW, StateDefinitionBuilder(resources)
            .withTitleResources(titleRes, R.string.device_owner_management_workflow_subtitle)
            .withBackButtonVisibility { false }
            .withForwardButtonVisibility {false}
            .build())

        // Confirming the warning is what starts the transfer step; there is no back button defined
        // here.
        dispatchStatus(OwnershipWorkflowState.WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE, StateDefinitionBuilder(resources)
            .withTitleResources(titleRes, R.string.empty)
            .withForwardButton(R.string.device_owner_management_button_ok) {
                stateHandler.transitionTo(OwnershipWorkflowState.DEVICE_TRANSFER_IN_PROGRESS)
            }
            .build())

        dispatchStatus(OwnershipWorkflowState.DEVICE_TRANSFER_IN_PROGRESS, StateDefinitionBuilder(resources)
            .withTitleResources(titleRes, R.string.device_owner_management_owner_change_in_progress)
            .withBackButtonVisibility { false }
            .withForwardButtonVisibility {false}
            .build())

        // Both the pending-acceptance and the success step end the activity through
        // finishWithResult when OK is pressed.
        dispatchStatus(OwnershipWorkflowState.TRANSFER_HAS_BEEN_INITIATED_USER_NEEDS_TO_ACCEPT, StateDefinitionBuilder(resources)
            .withTitleResources(titleRes, R.string.empty)
            .withForwardButton(R.string.device_owner_management_button_ok) {
                finishWithResult()
            }
            .build())

        dispatchStatus(OwnershipWorkflowState.OWNER_CHANGE_SUCCESSFUL, StateDefinitionBuilder(resources)
            .withTitleResources(titleRes, R.string.empty)
            .withForwardButton(R.string.device_owner_management_button_ok) {
                finishWithResult()
            }
            .build())

        // Retry restarts from INITIAL_LOG_IN; Continue is shown only when
        // evaluateContinueButtonVisibility allows it.
        dispatchStatus(OwnershipWorkflowState.NO_CONNECTION, StateDefinitionBuilder(resources)
            .withTitleResources(titleRes, R.string.empty)
            .withBackButton(R.string.mid_report_button_retry) {
                stateHandler.transitionTo(OwnershipWorkflowState.INITIAL_LOG_IN)
            }
            .withForwardButtonVisibility { evaluateContinueButtonVisibility() }
            .withForwardButton(R.string.workflow_continue_button_text) {
                // The finally block resets the controller view and closes this activity even if
                // startWorkflow throws, including a NullPointerException from the !! when no
                // workflow name is configured; the exception still propagates afterwards.
                try {
                    ConfigurableWorkflowNavigator.startWorkflow(
                        this@DigitalOwnershipWorkflowActivity,
                        editedConfiguration,
                        fullUiProfile.getDigitalOwnershipWorkflowConfiguration()?.getDigitalOwnershipViaDeviceWorkflowName()!!
                    )
                } finally {
                    controller.resetView()
                    finish()
                }
            }
            .build())
    }

    override fun registerStates() {
        // Generic scan states from OperationState come first, followed by the ownership-specific
        // error states.
        notifyStatus(OperationState.READY, InfoState()
            .setTitles(titleRes, R.string.empty)
            .setMessageForMode(R.string.scan_ready_message, R.string.scan_ok_message_converter)
            .setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
            .createState())

        notifyStatus(OwnershipWorkflowState.RE_SCAN_DEVICE, ProgressState()
            .setTitles(titleRes, R.string.scan_progress_title)
            .setMessageForMode(R.string.scan_progress_message, R.string.scan_progress_message_converter)
            .createState())

        notifyStatus(OperationState.ERROR_TRY_AGAIN, ErrorState()
            .setTitles(titleRes, R.string.communication_error_title)
            .setMessageForMode(R.string.scan_error_message_try_again, R.string.scan_error_message_try_again_converter)
            .createState())

        notifyStatus(OperationState.ERROR_POWER_ON, ErrorState()
            .setTitles(titleRes, R.string.mid_activation_error_wrongPowerState_message)
            .setMessage(R.string.scan_error_message_power_on)
            .createState())

        // The app name is passed as the message argument so the unsupported-device text can name
        // the app.
        notifyStatus(OperationState.ERROR_PROFILE_MISMATCH, ErrorState()
            .setTitles(titleRes, R.string.communication_error_title)
            .setMessage(R.string.scan_error_message_unsupported_device)
            .setMessageArgs(getString(R.string.app_name))
            .createState())

        notifyStatus(OperationState.ERROR_WRONG_TYPE, ErrorState()
            .setTitles(titleRes, R.string.transmit_error_wrongType_title)
            .setMessageForMode(R.string.mid_activation_error_wrongType_message, R.string.mid_activation_error_wrongType_message)
            .setMessageArgs("?", "?")
            .createState())

        notifyStatus(OperationState.ERROR_WRONG_DEVICE, ErrorState()
            .setTitles(titleRes, R.string.transmit_error_wrongDevice_title)
            .setMessageForMode(R.string.mid_activation_error_wrongDevice_message, R.string.mid_activation_error_wrongDevice_message)
            .setMessageArgs("?")
            .createState())

        notifyStatus(OperationState.ERROR_WRONG_POWER_STATE, ErrorState()
            .setTitles(titleRes, R.string.mid_activation_error_wrongPowerState_message)
            .setMessage(R.string.transmit_error_wrongPowerState_message)
            .createState())

        notifyStatus(OperationState.ERROR_UNSUPPORTED_TAG, ErrorState()
            .setTitles(titleRes, R.string.communication_error_title)
            .setMessage(R.string.scan_error_message_unsupported_tag)
            .createState())

        notifyStatus(OperationState.ERROR_EEPROM_UNINITIALIZED, ErrorState()
            .setTitles(titleRes, R.string.empty)
            .setMessage(R.string.scan_error_message_eeprom_uninitialized)
            .createState())

        stateManager.setPreviewFlags(false, false, false)

        notifyStatus(OperationState.CONVERTER_OFF, InfoState()
            .setTitles(titleRes, R.string.start_view_title_waiting)
            .setMessage(R.string.start_view_msg_waiting)
            .setMessageArgs("?")
            .setIcon(R.drawable.converter_switch_on_animation)
            .createState())

        notifyStatus(OperationState.CONVERTER_POWER_SAVING, InfoState()
            .setTitles(titleRes, R.string.power_saving_title)
            .setMessage(R.string.power_saving_msg)
            .setIcon(R.drawable.converter_power_saving_animation)
            .createState())
        // The restart button is attached to the power-saving state registered just above, so this
        // call must follow that notifyStatus; tapping it shows the READY state again.
        stateManager.getState(OperationState.CONVERTER_POWER_SAVING)
            .setButton(R.drawable.ic_restart_nfc, 0, View.OnClickListener { this.showStatus(OperationState.READY) }, androidx.core.content.ContextCompat.getColor(this, R.color.graphics_primary))

        notifyStatus(OperationState.CONVERTER_UPDATE, ProgressState()
            .setTitles(titleRes, R.string.firmware_update_title)
            .setMessage(R.string.firmware_update_msg)
            .createState())

        // Ownership errors such as claiming protection, an unknown or missing new owner, transfer
        // failure and cloud maintenance each get their own error screen.
        notifyStatus(OwnershipErrorState.CLAIMING_PROTECTION_ACTIVE,
            ErrorState()
            .setTitles(titleRes, R.string.device_owner_management_claiming_protection_active_title)
            .setMessage(R.string.device_owner_management_claiming_protection_active)
            .createState())

        notifyStatus(OwnershipErrorState.SPECIFIED_USER_DOES_NOT_EXIST, ErrorState()
            .setTitles(titleRes, R.string.device_owner_management_specified_user_unknown_title)
            .setMessage(R.string.device_owner_management_specified_user_unknown)
            .createState())

        notifyStatus(OwnershipErrorState.NEW_OWNER_MUST_BE_SPECIFIED, ErrorState()
            .setTitles(titleRes, R.string.device_owner_management_specified_user_unknown_title)
            .setMessage(R.string.device_owner_management_new_owner_not_specified)
            .createState())

        notifyStatus(OwnershipErrorState.ERROR_ON_DEVICE_TRANSFER, ErrorState()
            .setTitles(titleRes, R.string.device_owner_management_error_on_device_transfer_title)
            .setMessage(R.string.empty)
            .createState())

        notifyStatus(OwnershipErrorState.ERROR_CLOUD_UNDER_MAINTENANCE, ErrorState()
            .setTitles(titleRes, R.string.error_cloud_not_available)
            .setMessage(R.string.empty)
            .createState())
    }

    /**
     * Passed as the title resource to every state and sub-state in this activity.
     */
    override fun getTitleRes() = R.string.device_owner_management_workflow_title

    companion object {
        /**
         * Used by evaluateContinueButtonVisibility to report script failures as profile errors.
         */
        private val LOG = AppLog.TaggedLogger(DigitalOwnershipWorkflowActivity::class.java)
    }
}
