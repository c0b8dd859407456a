/*
 * Shows a device report as a PDF by reading the report type from the launching intent and leaving
 * the loading to the injected ShowReportsController, which runs through a StateHandler. onCreate
 * injects dependencies, registers with the Otto bus and moves straight to the LOAD_REPORT state.
 * The ready, error and no-connection screens are defined in registerStates and setupViews. The
 * controller calls back into getReportType, setReportFile, deleteReportPdf and showReportPdf, so
 * the report file field is state that the activity and the controller share.
 */
package ch.evvarix.nfcapp.ui.activities.reports

import android.os.Bundle
import android.view.View
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent
import ch.evvarix.nfcapp.profile.DeviceProfileLoader
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder
import ch.evvarix.nfcapp.ui.activities.OperationState
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity.ErrorState
import ch.evvarix.nfcapp.ui.activities.NfcBaseActivity.InfoState
import ch.evvarix.nfcapp.ui.activities.config.ActivityController
import ch.evvarix.nfcapp.ui.activities.config.DeviceConfigActivity
import ch.evvarix.nfcapp.ui.activities.config.StateHandler
import ch.evvarix.nfcapp.ui.activities.reports.states.ReportErrorState
import ch.evvarix.nfcapp.ui.activities.reports.states.ReportLoadState
import ch.ergon.android.util.AppLog
import ch.ergon.android.util.FileSharingUtil
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import dagger.android.AndroidInjection
import de.trox.flowcheck.R
import java.io.File
import java.io.IOException

class ShowReportsActivity : DeviceConfigActivity() {

    /**
     * lateinit, so it must be assigned before onCreate wraps it in the StateHandler, or Kotlin
     * throws UninitializedPropertyAccessException.
     */
    lateinit var showReportController: ShowReportsController
    lateinit var profile : DeviceProfileLoader
    /**
     * Stays null until restoreState parses the intent extra, and stays null if the extra is
     * missing.
     */
    private var reportType: AppSupportedReportType? = null
    /**
     * Set by the controller after a successful load and cleared only by being overwritten.
     * deleteReportPdf removes the file but keeps this reference.
     */
    private var reportFile: File? = null
    private val logger = AppLog.TaggedLogger(this::class.java)

    /**
     * Must be assigned before onCreate calls register on it.
     */
    lateinit var bus: Bus

    /**
     * Otto delivers NetworkAvailableEvent posts here only while this activity is registered, which
     * is from onCreate until onDestroy.
     */
    @Subscribe
    fun onEvent(networkAvailableEvent: NetworkAvailableEvent){
        uiHandler.updateBackwardButton(networkAvailableEvent.isConnected)
    }

    override fun getController(): ActivityController {
        return showReportController
    }

    /**
     * This screen never reports a changed configuration.
     */
    override fun hasUpdatedConfig(): Boolean {
        return false
    }

    override fun getTitleRes(): Int {
        return R.string.show_reports_screen_title
    }

    /**
     * Each call binds a state key to the screen shown for it, so applyState on one of these
     * ReportErrorState keys later finds a matching definition.
     */
    override fun registerStates() {
        notifyStatus(
                OperationState.READY,
                InfoState()
                        .setTitles(titleRes, R.string.empty)
                        .setMessageForMode(
                                R.string.scan_ready_message,
                                R.string.scan_ok_message_converter)
                        .setIconForMode(
                                R.drawable.nfc_scan_animation,
                                R.drawable.converter_placement_animation)
                        .createState())

        stateManager.setPreviewFlags(false, false, false)

        notifyStatus(
                ReportErrorState.ERROR_LOAD_REPORT,
                ErrorState()
                        .setTitles(titleRes, R.string.show_report_error_load)
                        .setMessage(R.string.empty)
                        .createState()
        )

        notifyStatus(
                ReportErrorState.ERROR_REPORT_NOT_AVAILABLE,
                ErrorState()
                        .setTitles(titleRes, R.string.show_report_error_report_not_available)
                        .setMessage(R.string.empty)
                        .createState()
        )

        // This and the next error share the ERROR_LOAD_REPORT subtitle and differ only in the
        // message line.
        notifyStatus(
                ReportErrorState.ERROR_NO_CONNECTION_LOADING_COMMISSIONING_REPORT,
                ErrorState()
                        .setTitles(titleRes, R.string.show_report_error_load)
                        .setMessage(R.string.show_report_error_message_no_connection_on_loading_commissioning_report)
                        .createState()
        )

        notifyStatus(
                ReportErrorState.ERROR_CLOUD_NOT_AVAILABLE,
                ErrorState()
                        .setTitles(titleRes, R.string.show_report_error_load)
                        .setMessage(R.string.show_report_error_cloud_not_available)
                        .createState()
        )
    }

    /**
     * The no-connection state offers two ways out: retry goes back to LOAD_REPORT, and proceed
     * leaves the load state without retrying.
     */
    override fun setupViews() {
        dispatchStatus(ReportLoadState.LOAD_REPORT, StateDefinitionBuilder(resources).withTitleResources(titleRes, R.string.empty).build())
        dispatchStatus(
            ReportLoadState.NO_CONNECTION_ON_LOADING_REPORT,
            StateDefinitionBuilder(resources)
                .withTitleResources(titleRes, R.string.show_report_screen_upload_sub_title)
                .withBackButton(R.string.mid_report_button_retry) { stateHandler.transitionTo(ReportLoadState.LOAD_REPORT) }
                .withForwardButton(R.string.mid_report_button_proceed) {
                    // Proceeding resets the view and stops the progress bar that the load started.
                    controller.resetView()
                    showReportController.stopReadWriteProgressBar()
                }
                .build()
        )
    }

    /**
     * A missing extra finishes the activity and returns early, leaving reportType null for any
     * later caller.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        val reportTypeFromIntent: String? = intent.getStringExtra(EXTRA_KEY_REPORT_TYPE)

        if (reportTypeFromIntent == null) {
            logger.errorMessage("Activity was started without reportType specification. ")
            finish()
            return
        }

        // valueOf needs the exact constant name, for example "MID_REPORT" gives MID_REPORT. Any
        // other string throws IllegalArgumentException.
        reportType = AppSupportedReportType.valueOf(reportTypeFromIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first so the lateinit fields are filled before bus, showReportController
        // and the rest of this method use them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        bus.register(this)
        model.setActive(true)
        setAppBarVisibility(View.VISIBLE)
        // The handler has to exist before the transition below, which goes through it.
        setStateHandler(StateHandler(showReportController))

        stateHandler.transitionTo(ReportLoadState.LOAD_REPORT)
        // The !! throws if the layout has no such view.
        findViewById<View>(R.id.text_header_3)!!.visibility = View.INVISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate so no events reach a destroyed activity.
        bus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Reads the connection directly from the controller, so the button is correct on resume
        // even with no recent bus event.
        uiHandler.updateBackwardButton(showReportController.isDeviceConnected())
    }

    /**
     * The controller calls this before each load so an old PDF is never shown. With no file set it
     * does nothing.
     */
    fun deleteReportPdf() {
        try {
            this.reportFile?.delete()
        } catch (ioe: IOException) {
            logger.errorWithException(ioe, "error deleting report pdf")
        }
    }

    fun getReportType(): AppSupportedReportType? {
        return reportType
    }

    fun setReportFile(reportFile: File?) {
        this.reportFile = reportFile
    }

    /**
     * Needs reportFile to be set first, or the !! throws NullPointerException. The after callback
     * finishes this activity.
     */
    fun showReportPdf() {
        FileSharingUtil.viewFile(this, this.reportFile!!, after = {
            finish()
        })
    }

    companion object {

        /**
         * The intent extra's value must be the name of an AppSupportedReportType constant, because
         * restoreState passes it to valueOf.
         */
        const val EXTRA_KEY_REPORT_TYPE = "report_type"
    }
}
