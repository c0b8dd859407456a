/*
 * Hosts the step-by-step flow for creating a report: it registers every screen state the flow can
 * show, and each button either moves the state handler to another state or calls the injected
 * MidReportController. Data passes both ways: the controller's state decides what is shown, while
 * the public reportInfo and reportFile fields hold the error details and the produced file that
 * later states and actions read. onCreate must inject the controller and build the StateHandler
 * before anything uses them, and onResume starts the flow only while the handler is still in its
 * initial state. Network events from the event bus and the device connection status switch the
 * backward button on or off.
 */
package ch.evvarix.nfcapp.ui.activities.mid.report

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.cloud.CloudErrorInfo
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.FunctionProvider
import ch.evvarix.nfcapp.ui.activities.OperationState
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity
import ch.evvarix.nfcapp.ui.activities.config.ActivityController
import ch.evvarix.nfcapp.ui.activities.config.InitialState
import ch.evvarix.nfcapp.ui.activities.config.StateHandler
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportPermissionStep
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportRecoveryState
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportState
import ch.evvarix.nfcapp.ui.activities.mid.ActivityHost
import ch.evvarix.nfcapp.ui.activities.mid.ErrorState as MidErrorState
import ch.ergon.android.util.AppLog
import ch.ergon.android.util.FileSharingUtil
import dagger.android.AndroidInjection
import de.trox.flowcheck.R
import java.io.File
import java.io.IOException
import javax.inject.Inject

class MidReportActivity : ActivityHost() {
    private val log = AppLog.TaggedLogger(MidReportActivity::class.java)
    /**
     * Set by AndroidInjection in onCreate; getController() and every button callback read it, so
     * they must not run before injection.
     */
    @Inject
    lateinit var midController: MidReportController

    /**
     * Error details shown in the unrecoverable-generation state; the message there is read from
     * this field each time it is built, not copied at registration.
     */
    var reportInfo: CloudErrorInfo? = null
    /**
     * The report file that openReportFile() opens and deleteReportPdf() deletes; it stays null
     * until something assigns it.
     */
    var reportFile: File? = null

    override fun getController(): ActivityController = midController

    /**
     * Registered as a field so the launcher exists before the activity starts. An empty list, as
     * when the picker is closed without choosing, leaves the controller's pictures unchanged.
     */
    private val imagePicker = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) midController.setPictureUris(uris)
    }

    /**
     * True while a report is still pending or the flow is stuck in a state with a retry; for
     * example, NO_CONNECTION with no pending report still returns true, so leaving asks for
     * confirmation.
     */
    private fun shouldWarnOnExit(): Boolean = midController.isReportPending()
            || stateHandler.currentState == MidReportState.NO_CONNECTION
            || stateHandler.currentState == MidReportState.RECOVERABLE_ERROR_GENERATE_REPORT

    private fun launchImagePicker() = imagePicker.launch("image/*")

    /**
     * Adds the converter, error and recovery states to those set up by the base class, which is
     * why super runs first.
     */
    override fun registerStates() {
        super.registerStates()

        notifyStatus(OperationState.READY, this.InfoState()
                .setTitles(getTitleRes(), R.string.empty)
                .setMessageForMode(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                .setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .createState())

        notifyStatus(OperationState.CONVERTER_OFF, this.InfoState()
                .setTitles(getTitleRes(), R.string.start_view_title_waiting)
                .setMessage(R.string.start_view_msg_waiting)
                .setMessageArgs("?")
                .setIcon(R.drawable.converter_switch_on_animation)
                .createState())

        notifyStatus(OperationState.CONVERTER_POWER_SAVING, this.InfoState()
                .setTitles(getTitleRes(), R.string.power_saving_title)
                .setMessage(R.string.power_saving_msg)
                .setIcon(R.drawable.converter_power_saving_animation)
                .createState())
        // The button is attached after notifyStatus, so the state must already be registered when
        // getState looks it up.
        stateManager.getState(OperationState.CONVERTER_POWER_SAVING)
                .setButton(R.drawable.ic_restart_nfc, 0,
                        View.OnClickListener { resetConnection(OperationState.READY) },
                        ContextCompat.getColor(this, R.color.graphics_primary))

        notifyStatus(OperationState.CONVERTER_UPDATE, this.ProgressState()
                .setTitles(getTitleRes(), R.string.firmware_update_title)
                .setMessage(R.string.firmware_update_msg)
                .createState())

        notifyStatus(MidErrorState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
            this.ErrorState()
                .setTitles(getTitleRes(), R.string.initial_configuration_not_powered_title)
                .setMessage(R.string.workflow_error_wrong_power_state_message)
                .setMessageArgs(getString(R.string.mid_report_title))
                .createState())
        stateManager.setPreviewFlags(false, false, false)

        notifyStatus(MidErrorState.ERROR_HAS_NO_ROLE, this.ErrorState()
            .setTitles(getTitleRes(), R.string.mid_report_error_has_no_role)
            .setMessage(R.string.empty)
            .createState())

        // Evaluated lazily, so the text matches whatever reportInfo holds when the error is shown;
        // a null reportInfo or error type falls back to R.string.empty.
        val retryDescription = FunctionProvider {
            getString(reportInfo?.getErrorType()?.getDescriptionResId() ?: R.string.empty)
        }

        notifyStatus(MidReportRecoveryState.UNRECOVERABLE_ERROR_GENERATE_REPORT, this.ErrorState()
            .setTitles(getTitleRes(), R.string.mid_report_error_generate)
            .setMessageSource(retryDescription)
            .createState())
        // The retry button goes back to the final permission check, not straight to
        // GENERATE_REPORT, so the role is checked again before another attempt.
        stateManager.getState(MidReportRecoveryState.UNRECOVERABLE_ERROR_GENERATE_REPORT)
            .setButton(R.drawable.ic_restart_nfc, 0,
                View.OnClickListener { stateHandler.transitionTo(MidReportPermissionStep.FINAL_MID_PERMISSION_UNKNOWN) },
                ContextCompat.getColor(this, R.color.error_secondary))
        notifyStatus(MidReportRecoveryState.UNRECOVERABLE_ERROR_SCHEDULE_REPORT, this.ErrorState()
            .setTitles(getTitleRes(), R.string.mid_report_error_generate)
            .setMessage(R.string.report_error_general)
            .createState())
    }

    override fun getTitleRes(): Int = R.string.mid_report_screen_title

    override fun hasUpdatedConfig(): Boolean = false

    override fun setupViews() {
        // Both permission checks, before and after data entry, share the same authorize screen
        // definition.
        dispatchStatus(MidReportPermissionStep.INITIAL_MID_PERMISSION_UNKNOWN, createAuthorizeStateDefinition())
        dispatchStatus(MidReportPermissionStep.FINAL_MID_PERMISSION_UNKNOWN, createAuthorizeStateDefinition())

        dispatchStatus(MidReportState.OVERWRITE_REPORT_WARNING, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .withTitleResources(getTitleRes(), R.string.empty)
            .withForwardButton(R.string.mid_report_button_continue) {
                stateHandler.transitionTo(MidReportState.SELECT_TEMPLATE)
            }
            .build())

        // Same screen as OVERWRITE_REPORT_WARNING except that the continue button starts out
        // disabled.
        dispatchStatus(MidReportState.OVERWRITE_REPORT_WARNING_FORWARD_BUTTON_DISABLED, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .withTitleResources(getTitleRes(), R.string.empty)
            .withForwardButton(R.string.mid_report_button_continue) {
                stateHandler.transitionTo(MidReportState.SELECT_TEMPLATE)
            }
            .setForwardButtonEnabled(false)
            .build())

        dispatchStatus(MidReportState.SELECT_TEMPLATE, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .withTitleResources(getTitleRes(), R.string.mid_report_screen_template_sub_title)
            .build())

        dispatchStatus(MidReportState.REPORT_INFORMATION, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .withTitleResources(getTitleRes(), R.string.mid_report_screen_rep_info_sub_title)
            .withForwardButton(R.string.mid_report_button_continue) {
                stateHandler.transitionTo(MidReportState.SELECT_PICTURE)
            }
            .build())

        // Here the back button opens the image picker instead of going back; skip moves on without
        // pictures.
        dispatchStatus(MidReportState.SELECT_PICTURE, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .withTitleResources(getTitleRes(), R.string.mid_report_screen_picture_sub_title)
            .withBackButton(R.string.mid_report_button_select_picture) { launchImagePicker() }
            .withForwardButton(R.string.mid_report_button_skip) {
                applyState(MidReportState.ADDITIONAL_INFORMATION)
            }.build())

        dispatchStatus(MidReportState.PICTURE_OVERVIEW, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .withTitleResources(getTitleRes(), R.string.mid_report_screen_picture_sub_title)
            .withForwardButton(R.string.mid_report_button_continue) {
                applyState(MidReportState.ADDITIONAL_INFORMATION)
            }.build())

        dispatchStatus(MidReportState.ADDITIONAL_INFORMATION, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .withTitleResources(getTitleRes(), R.string.mid_report_screen_add_info_sub_title)
            .withForwardButton(R.string.mid_report_button_continue) {
                // Entering the final permission check after the data is filled in leads toward
                // report generation.
                stateHandler.transitionTo(MidReportPermissionStep.FINAL_MID_PERMISSION_UNKNOWN)
            }.build())

        dispatchStatus(MidReportState.CHECK_MID_ROLE_FINAL, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .withTitleResources(getTitleRes(), R.string.empty)
            .build())

        dispatchStatus(MidReportState.GENERATE_REPORT, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .withTitleResources(getTitleRes(), R.string.empty)
            .build())

        dispatchStatus(MidReportState.LOAD_REPORT, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .withTitleResources(getTitleRes(), R.string.empty)
            .build())

        // Retry starts disabled and is turned on through updateBackwardButton, from onResume or
        // when a network event arrives.
        dispatchStatus(MidReportState.NO_CONNECTION, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .withTitleResources(getTitleRes(), R.string.mid_report_screen_upload_sub_title)
            .withBackButton(R.string.mid_report_button_retry) {
                stateHandler.transitionTo(MidReportState.GENERATE_REPORT)
            }.setBackButtonEnabled(false)
            .withForwardButton(R.string.mid_report_button_proceed) { midController.refreshView() }
            .build())

        dispatchStatus(MidReportState.RECOVERABLE_ERROR_GENERATE_REPORT, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .withTitleResources(getTitleRes(), R.string.mid_report_screen_upload_sub_title)
            .withBackButton(R.string.mid_report_button_retry) {
                stateHandler.transitionTo(MidReportState.GENERATE_REPORT)
            }
            .withForwardButton(R.string.mid_report_button_proceed) { midController.refreshView() }
            .build())

        // With no cloud there is no retry, only the proceed action handed to the controller.
        dispatchStatus(MidReportState.GENERATE_REPORT_ERROR_CLOUD_NOT_AVAILABLE, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .withTitleResources(getTitleRes(), R.string.mid_report_screen_upload_sub_title)
            .withBackButtonVisibility { false }
            .withForwardButton(R.string.mid_report_button_proceed) { midController.refreshView() }
            .build())

        dispatchStatus(MidReportState.LOAD_REPORT_ERROR, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .withTitleResources(getTitleRes(), R.string.mid_report_screen_download_sub_title)
            .withBackButtonVisibility { false }
            .withForwardButton(R.string.mid_report_button_retry) { stateHandler.transitionTo(MidReportState.LOAD_REPORT) }
            .build())

        // Continuing here ends the activity through finishWithResult, so the exit warning still
        // applies if shouldWarnOnExit() is true.
        dispatchStatus(MidReportState.LOAD_REPORT_ERROR_CLOUD_NOT_AVAILABLE, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .withTitleResources(getTitleRes(), R.string.mid_report_screen_download_sub_title)
            .withBackButtonVisibility { false }
            .withForwardButton(R.string.mid_report_button_continue) { finishWithResult() }
            .build())
    }

    /**
     * Does nothing when reportFile is null.
     */
    fun deleteReportPdf() {
        try {
            reportFile?.delete()
        } catch (e: IOException) {
            log.errorWithException(e, "error deleting report pdf")
        }
    }

    fun showTooManyPicturesWarning() {
        // Uses the application context so the long toast does not depend on this activity's
        // window.
        val context = applicationContext
        Toast.makeText(context, R.string.mid_report_warning_toast_too_many_pictures_selected, Toast.LENGTH_LONG).show()
    }

    override fun finishWithResult() {
        // The dialog cannot be dismissed by tapping outside it. OK finishes through the base
        // class, while cancel keeps the user in the current state.
        if (shouldWarnOnExit()) {
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.mid_report_exit_warning_msg))
                .setPositiveButton(getString(R.string.mid_report_exit_warning_ok)) { _, _ -> super.finishWithResult() }
                .setNegativeButton(getString(R.string.mid_report_exit_warning_cancel)) { _, _ -> }
                .setCancelable(false)
                .create().show()
        } else super.finishWithResult()
    }

    fun openReportFile() {
        // Requires reportFile to be set; the !! throws if it is null. The callback passed to the
        // file viewer closes this activity.
        FileSharingUtil.viewFile(this, reportFile!!) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so midController is set if the base setup reaches
        // getController().
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // Created after super.onCreate and bound to the injected controller; registerStates,
        // setupViews and onResume rely on it.
        stateHandler = StateHandler(getController())
        val view = findViewById<View>(R.id.text_header_3)
        // Throws if the layout has no text_header_3 view.
        view!!.visibility = View.INVISIBLE
        // Registration makes onEvent receive bus events; onDestroy undoes it so the bus does not
        // keep calling a destroyed activity.
        bus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        bus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Only the very first resume starts the permission check; later resumes, for example after
        // returning from the image picker or file viewer, keep the current state.
        if (stateHandler.currentState == InitialState.INIT) {
            stateHandler.transitionTo(MidReportPermissionStep.INITIAL_MID_PERMISSION_UNKNOWN)
        }
        // Sets the backward button's state from the device connection each time the activity comes
        // back to the foreground.
        uiHandler.updateBackwardButton(midController.isDeviceConnected())
    }

    /**
     * Called by the Otto bus; it overrides the button state from onResume whenever connectivity
     * changes.
     */
    @com.squareup.otto.Subscribe
    fun onEvent(networkAvailableEvent: NetworkAvailableEvent) {
        log.debug("Network available event received: ${networkAvailableEvent.isConnected()}.")
        uiHandler.updateBackwardButton(networkAvailableEvent.isConnected())
    }
}
