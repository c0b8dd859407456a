/*
 * An Android screen that runs one named, configurable multi-step workflow on top of
 * DeviceConfigActivity. In onCreate it loads the device configuration, picks the workflow whose
 * name matches the "workflowName" intent extra and builds step states from its steps. After the
 * base setup it registers on the Otto bus, activates the model and wraps the injected controller
 * in a StateHandler. registerStates adds info, error and progress states for NFC operations to the
 * state manager, all titled with the workflow's translated title, and setupViews adds a view for
 * each CONFIGURATION or WRITE step. The first state shown is either a not-powered error or the
 * first workflow step.
 */
package ch.evvarix.nfcapp.ui.activities.configurableworkflow

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowConfiguration
import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowStepType
import ch.evvarix.nfcapp.ui.activities.ConfigurationResultHandler
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.OperationState
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity.ErrorState
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity.InfoState
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity.ProgressState
import ch.evvarix.nfcapp.ui.activities.config.DeviceConfigActivity
import ch.evvarix.nfcapp.ui.activities.config.StateHandler
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.state.ConfigurableWorkflowErrorState
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.state.ConfigurableWorkflowState
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.state.ConfigurableWorkflowStates
import com.squareup.otto.Bus
import dagger.android.AndroidInjection
import de.trox.flowcheck.R
import javax.inject.Inject

class ConfigurableWorkflowActivity : DeviceConfigActivity() {

    /**
     * Recomputed on every read, so it follows the current resources; reading it before
     * workflowConfiguration is assigned throws UninitializedPropertyAccessException.
     */
    private val workflowTitleText
        get() = workflowConfiguration.workflowTitle.getTranslation(resources)

    @Inject lateinit var configurableWorkflowController: ConfigurableWorkflowController
    @Inject lateinit var bus: Bus

    /**
     * Both lateinit fields are assigned in onCreate before super.onCreate, and the rest of this
     * class reads them from then on.
     */
    lateinit var workflowConfiguration: ConfigurableWorkflowConfiguration
    lateinit var states:List<ConfigurableWorkflowState>

    /**
     * An empty app-bar title; each registered state carries workflowTitleText as its own title
     * instead.
     */
    override fun getTitleRes(): Int {
        return R.string.empty
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // Saved state is not restored; the configuration is reloaded
        applyConfiguration(deviceConfiguration, null, createDefaultUiProfile())
    }

    override fun registerStates() {

        // Where setMessageForMode or setIconForMode get two ids, the builder picks one by mode;
        // the second id here is the converter variant.
        notifyStatus(OperationState.READY, InfoState()
                .setTitleAndMessageRes(workflowTitleText, R.string.empty)
                .setMessageForMode(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                .setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .createState())

        notifyStatus(OperationState.ERROR_TRY_AGAIN, ErrorState()
                .setTitleAndMessageRes(workflowTitleText, R.string.communication_error_title)
                .setMessageForMode(R.string.scan_error_message_try_again, R.string.scan_error_message_try_again_converter)
                .createState())

        notifyStatus(OperationState.ERROR_POWER_ON, ErrorState()
                .setTitleAndMessageRes(workflowTitleText, R.string.transmit_error_wrongPowerState_message)
                .setMessage(R.string.scan_error_message_power_on)
                .createState())

        notifyStatus(OperationState.ERROR_PROFILE_MISMATCH, ErrorState()
                .setTitleAndMessageRes(workflowTitleText, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_device)
                .setMessageArgs(getString(R.string.app_name))
                .createState())

        // The message args are the literal "?" strings, so the formatted text shows "?" where
        // values would go.
        notifyStatus(OperationState.ERROR_WRONG_TYPE, ErrorState()
                .setTitleAndMessageRes(workflowTitleText, R.string.transmit_error_wrongType_title)
                .setMessageForMode(R.string.transmit_error_wrongType_message, R.string.transmit_error_wrongType_message)
                .setMessageArgs("?", "?")
                .createState())

        notifyStatus(OperationState.ERROR_WRONG_DEVICE, ErrorState()
                .setTitleAndMessageRes(workflowTitleText, R.string.transmit_error_wrongDevice_title)
                .setMessageForMode(R.string.transmit_error_wrongDevice_message, R.string.transmit_error_wrongDevice_message)
                .setMessageArgs("?")
                .createState())

        notifyStatus(OperationState.ERROR_WRONG_POWER_STATE, ErrorState()
                .setTitleAndMessageRes(workflowTitleText, R.string.transmit_error_wrongPowerState_message)
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .createState())

        notifyStatus(ConfigurableWorkflowErrorState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED, ErrorState()
                .setTitleAndMessageRes(workflowTitleText, R.string.initial_configuration_not_powered_title)
                .setMessage(R.string.configurable_workflow_configuration_not_powered_message)
                .createState())

        notifyStatus(OperationState.ERROR_UNSUPPORTED_TAG, ErrorState()
                .setTitleAndMessageRes(workflowTitleText, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_tag)
                .createState())

        notifyStatus(OperationState.ERROR_EEPROM_UNINITIALIZED, ErrorState()
                .setTitleAndMessageRes(workflowTitleText, R.string.empty)
                .setMessage(R.string.scan_error_message_eeprom_uninitialized)
                .createState())

        notifyStatus(OperationState.CONVERTER_OFF, InfoState()
                .setTitleAndMessageRes(workflowTitleText, R.string.start_view_title_waiting)
                .setMessage(R.string.start_view_msg_waiting)
                .setMessageArgs("?")
                .setIcon(R.drawable.converter_switch_on_animation)
                .createState())

        notifyStatus(OperationState.CONVERTER_POWER_SAVING, InfoState()
                .setTitleAndMessageRes(workflowTitleText, R.string.power_saving_title)
                .setMessage(R.string.power_saving_msg)
                .setIcon(R.drawable.converter_power_saving_animation)
                .createState())
        // getState looks up the state registered just above, so this call must stay after that
        // notifyStatus. Its button resets the connection back to READY.
        stateManager.getState(OperationState.CONVERTER_POWER_SAVING).setButton(
                R.drawable.ic_restart_nfc,
                0,
                View.OnClickListener { resetConnection(OperationState.READY) },
                ContextCompat.getColor(this, R.color.graphics_primary)
        )

        notifyStatus(OperationState.CONVERTER_UPDATE, ProgressState()
                .setTitleAndMessageRes(workflowTitleText, R.string.firmware_update_title)
                .setMessage(R.string.firmware_update_msg)
                .createState())

        stateManager.setPreviewFlags(false, false, false)
    }

    override fun getController(): ConfigurableWorkflowController {
        return configurableWorkflowController
    }

    /**
     * Always reports an updated configuration, whatever was loaded.
     */
    override fun hasUpdatedConfig(): Boolean {
        return true;
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // super runs first, then the result is forwarded to the shared handler with this
        // activity's model.
        val resultHandler: ConfigurationResultHandler.Companion = ConfigurationResultHandler.Companion
        resultHandler.handleActivityResult(this, model, requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)

        loadDeviceConfiguration()

        // getStringExtra yields null when the extra is absent.
        val workflowName = getIntent().getStringExtra("workflowName")

        // first returns the earliest workflow with a matching name, so later duplicates are
        // ignored. If no workflow matches, including a null name with no null-named workflow, it
        // throws NoSuchElementException and onCreate stops here.
        workflowConfiguration = fullUiProfile.configurableWorkflows.first { it -> it.name == workflowName }
        // Built before super.onCreate so the states exist for setupViews and for the first
        // transition below.
        states = ConfigurableWorkflowStates.createStates(workflowConfiguration.steps)

        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so the two calls stay paired
        // over the activity's lifetime.
        bus.register(this)

        // Runs after super.onCreate and bus registration, once the base activity has set up model.
        model.setActive(true)
        setAppBarVisibility(View.VISIBLE)

        // The state handler must be set before the transitionTo calls below.
        setStateHandler(StateHandler(configurableWorkflowController))

        // The not-powered error is shown first only when the workflow expects a powered device and
        // the configuration is not locked. For example, with isExpectingPoweredDevice true and a
        // locked config, the first step is shown instead.
        if (workflowConfiguration.isExpectingPoweredDevice && !isConfigLocked()) {
            stateHandler.transitionTo(ConfigurableWorkflowErrorState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED)
        } else {
            // Throws IndexOutOfBoundsException if the workflow produced no states.
            stateHandler.transitionTo(states[0])
        }
    }

    override fun onDestroy() {
        // Unregisters after the base teardown, pairing with the register call in onCreate.
        super.onDestroy()
        bus.unregister(this)
    }

    override fun setupViews() {
        // The loop follows the order of states; each step type gets its own kind of view.
        for (state in states) {
            when (state.configuration.type) {
                // The back button is always hidden and the forward button always shown. Each
                // forward lambda captures its own loop state, so pressing it asks the controller
                // to move on from that exact step.
                ConfigurableWorkflowStepType.CONFIGURATION -> dispatchStatus(state,
                    ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(getResources())
                        .withTitles(workflowTitleText, state.configuration.subtitle.getTranslation(resources))
                        .withBackButtonVisibility({ false })
                        .withForwardButtonVisibility({ true })
                        .withForwardButton(R.string.workflow_continue_button_text) { controller.goToNextState(state) }
                        .build())

                // WRITE steps show a progress view built with lock(), using the same workflow
                // title as every other state.
                ConfigurableWorkflowStepType.WRITE ->
                    notifyStatus(state, ProgressState()
                        .setTitleAndMessageRes(workflowTitleText, R.string.transmit_progress_title)
                        .setMessageForMode(R.string.transmit_progress_message, R.string.transmit_progress_message_converter)
                        .lock()
                        .createState())

                else -> {
                    // Other step types need no view
                }
            }
        }
    }
}
