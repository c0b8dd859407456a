/*
 * Loads the report that ShowReportsActivity asks for and drives that activity's screens from the
 * outcome. startLoading cancels any earlier job and deletes the old PDF. It then runs
 * ReportService calls on the secondary coroutine context and turns each CloudResult into a private
 * LoadResult. Back on the primary context, and only if the job is still active, it either opens
 * the stored file or applies one of the ReportErrorState screens. The job field is the only state
 * held here.
 */
package ch.evvarix.nfcapp.ui.activities.reports.states

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.application.CoroutineContextProvider
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudResult
import ch.evvarix.nfcapp.cloud.NetworkStateProvider
import ch.evvarix.nfcapp.cloud.ReportService
import ch.evvarix.nfcapp.ui.activities.DeviceStatus
import ch.evvarix.nfcapp.ui.activities.cloudlogin.CloudLoginController
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsController
import ch.ergon.android.util.AppLog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShowReportsControllerImpl(
        private val reportActivity: ShowReportsActivity,
        networkStateListener: NetworkStateProvider,
        cloudConnector: CloudConnectorFactory,
        val coroutineContextProvider: CoroutineContextProvider,
        private val reportHandler: ReportService,
        private val logEventHandler: AssistantEventLogEventHandler)
    : CloudLoginController(reportActivity, networkStateListener, cloudConnector), ShowReportsController {

    /**
     * The last launched load. cancelLoading sets it back to null.
     */
    private var job: Job? = null


    override fun getActivity(): ShowReportsActivity {
        return reportActivity
    }

    /**
     * Cancellation is cooperative, so a ReportService call already running is not interrupted. The
     * isActive check in startLoading keeps its result off the screen.
     */
    override fun cancelLoading() {
        job?.cancel()
        job = null
    }

    override fun startLoading() {
        // Cancelling first stops two loads from racing to set the activity's report file.
        cancelLoading()
        activity.deleteReportPdf()
        // A GlobalScope job is not tied to the activity's lifecycle, so only cancelLoading stops
        // it.
        job = GlobalScope.launch(coroutineContextProvider.primaryContext) {

            // The report is fetched on the secondary context; the UI is only updated while the job is still active
            var loadResult = LoadResult.ERROR
            withContext(coroutineContextProvider.secondaryContext, {
                loadResult = if(activity.getReportType() == AppSupportedReportType.COMMISSIONING_REPORT){
                    loadReport()
                }else {
                    loadCommissioningReport()
                }
            })
            // After cancelLoading this is false, and the loaded result is dropped without touching
            // the UI.
            if (isActive) {
                when(loadResult) {
                    LoadResult.SUCCESS -> {
                        resetView()
                        activity.showReportPdf()
                    }
                    LoadResult.CLOUD_UNAVAILABLE -> {
                        activity.applyState(ReportErrorState.ERROR_CLOUD_NOT_AVAILABLE)
                    }
                    LoadResult.REPORT_UNAVAILABLE -> {
                        activity.applyState(ReportErrorState.ERROR_REPORT_NOT_AVAILABLE)
                    }
                    LoadResult.ERROR -> {
                        // The app id from the device configuration is logged as the correlation id
                        // next to the report type.
                        logger.warnAndEnableProfiling("Failed to load '%s' with Correlation ID '%s'", activity.getReportType(), activity.getDeviceConfiguration().getAppId())
                        activity.applyState(ReportErrorState.ERROR_LOAD_REPORT)
                    }
                }
            }
        }
    }

    /**
     * Fetches the report list for the type's slaveType, keeps the entries whose type equals the
     * requested type, and downloads the first one. If two entries match, only the first in list
     * order is used.
     */
    private fun loadCommissioningReport() : LoadResult {
        val configuration = activity.getDeviceConfiguration()
        val commissioningResult = reportHandler.loadReportsList(configuration, activity.getReportType()?.slaveType, createValueProvider())
        // A null value is treated as failure, and errorResult picks the reason.
        return if (commissioningResult.value == null) {
            errorResult(commissioningResult)
        } else {
            val reportList = commissioningResult.value.filter { it.type == activity.getReportType() }

            // An empty filtered list is a missing report, shown differently from a cloud failure.
            if (reportList.isEmpty()) {
                LoadResult.REPORT_UNAVAILABLE
            } else {

                val commissioningReportDescriptor = reportList.first()

                val commissioningFileResult = reportHandler.createReportFile(activity.getDeviceConfiguration(),
                        commissioningReportDescriptor.id,
                        commissioningReportDescriptor.type,
                        createValueProvider())

                if (commissioningFileResult.value == null) {
                    errorResult(commissioningFileResult)
                } else {
                    activity.setReportFile(commissioningFileResult.value)
                    LoadResult.SUCCESS
                }
            }
        }
    }

    /**
     * Exports a single file with no list lookup, so this path never yields REPORT_UNAVAILABLE.
     */
    private fun loadReport(): LoadResult {

        val midReportFileResult = reportHandler.exportReport(activity.getDeviceConfiguration(), createValueProvider())

        return if(midReportFileResult.value == null){
            errorResult(midReportFileResult)
        }else{
            activity.setReportFile(midReportFileResult.value)
            LoadResult.SUCCESS
        }
    }

    /**
     * Precondition: the result carries no value, or this throws IllegalArgumentException. A
     * flagged result maps to CLOUD_UNAVAILABLE and any other to ERROR.
     */
    private fun errorResult(result: CloudResult<*>) : LoadResult {
        if(result.value!= null)
            throw IllegalArgumentException("Must indicate an error")
        return if (result.isFlagged) LoadResult.CLOUD_UNAVAILABLE else LoadResult.ERROR
    }

    override fun getReportType(): AppSupportedReportType? {
        return activity.getReportType();
    }

    /**
     * Rejects every DeviceStatus on this screen.
     */
    override fun isStateAllowed(state: DeviceStatus): Boolean {
        return false
    }

    override fun getAnalytics(): AssistantEventLogEventHandler {
        return logEventHandler
    }

    override fun getScreenName(): String = "showReports"

    override fun getStateName(): String {
        // The when must cover null and every enum constant, so adding an AppSupportedReportType
        // constant breaks compilation here until it gets a name.
        val reportTypeName = when (getReportType()) {
            null -> "showReport"
            AppSupportedReportType.COMMISSIONING_REPORT -> "showCommissioningReport"
            AppSupportedReportType.CALIBRATION_REPORT -> "showCalibrationReport"
            AppSupportedReportType.MID_REPORT -> "showMidReport"
        }
        return reportTypeName
    }


    /**
     * Each value maps to exactly one branch of the when in startLoading.
     */
    private enum class LoadResult{
        SUCCESS,
        ERROR,
        CLOUD_UNAVAILABLE,
        REPORT_UNAVAILABLE
    }

    companion object {
        private val logger = AppLog.TaggedLogger(ShowReportsControllerImpl::class.java)
    }
}
