/*
 * Drives the MID report screens: choosing a template, collecting information, attaching up to five
 * pictures with captions, then generating and downloading the report PDF through the report
 * service. The activity's applyState calls move the flow between states. Template selection stores
 * the chosen template in midModel, which the information profiles and report data then read.
 * generateReport and loadReport run the service calls off the primary context and keep the job in
 * reportJob. hideProgress cancels that job, and the isActive checks then drop the result.
 * loadReport relies on activity.reportInfo, which generateReport stores there.
 */
package ch.evvarix.nfcapp.ui.activities.mid.report.state

import android.app.Activity
import android.graphics.BitmapFactory
import android.net.Uri
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.application.CoroutineContextProvider
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudErrorInfo
import ch.evvarix.nfcapp.cloud.CloudErrorType
import ch.evvarix.nfcapp.cloud.CloudReportApi
import ch.evvarix.nfcapp.cloud.CloudResult
import ch.evvarix.nfcapp.cloud.NetworkStateProvider
import ch.evvarix.nfcapp.cloud.ReportService
import ch.evvarix.nfcapp.model.config.Configuration
import ch.evvarix.nfcapp.model.ui.ActivityVisibilityChecker
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.MidReportTemplate
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.BrokeredSlaveDescriptionFactoryImpl
import ch.evvarix.nfcapp.ui.activities.DeviceStatus
import ch.evvarix.nfcapp.ui.activities.mid.ActivityHost
import ch.evvarix.nfcapp.ui.activities.mid.MidReportImage
import ch.evvarix.nfcapp.ui.activities.answer.map.MidControllerImpl
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportActivity
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportController
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportRecoveryState.UNRECOVERABLE_ERROR_GENERATE_REPORT
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportRecoveryState.UNRECOVERABLE_ERROR_SCHEDULE_REPORT
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportState.GENERATE_REPORT_ERROR_CLOUD_NOT_AVAILABLE
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportState.LOAD_REPORT
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportState.LOAD_REPORT_ERROR
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportState.LOAD_REPORT_ERROR_CLOUD_NOT_AVAILABLE
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportState.PICTURE_OVERVIEW
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportState.RECOVERABLE_ERROR_GENERATE_REPORT
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportState.REPORT_INFORMATION
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportState.SELECT_PICTURE
import ch.ergon.android.util.AppLog
import ch.ergon.android.util.FileSharingUtil
import com.squareup.otto.Bus
import de.trox.flowcheck.R
import java.io.File
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Picture, caption and job state lives in this controller, while template and report data live in
 * the inherited midModel and the results live on the activity.
 */
class MidReportControllerImpl(
    private val reportActivity: MidReportActivity,
    networkStateListener: NetworkStateProvider,
    cloudConnector: CloudConnectorFactory,
    cloudRequestExecutor: CloudReportApi,
    coroutineContextProvider: CoroutineContextProvider,
    bus: Bus,
    private val reportHandler: ReportService,
    logEventHandler: AssistantEventLogEventHandler
) : MidControllerImpl(
    "midReport", reportActivity,
    networkStateListener, cloudConnector, cloudRequestExecutor, coroutineContextProvider, bus, logEventHandler
), MidReportController {

    /**
     * Picked picture URIs, never more than MAX_PICTURES after setPictureUris; a URI's index is
     * also its caption's index in captions.
     */
    private var imageUris = ArrayList<Uri>()
    /**
     * Stays null until the picture overview is first hidden; buildThumbnails then reads the
     * caption at each image's position, or uses an empty string while this is null.
     */
    private var captions: List<String?>? = null

    val logger = AppLog.TaggedLogger(MidReportControllerImpl::class.java)

    /**
     * Holds the current generate or load job so hideProgress can cancel it; only the most recently
     * launched job is kept.
     */
    private var reportJob: Job? = null

    /**
     * Throws if no template has been chosen, so the profiles below must only be built after a
     * template button has been pressed.
     */
    private val template: MidReportTemplate
        get() = midModel.selectedTemplate!!

    // evaluates the template getter before building the profile
    private val additionalInformationProfile: UiProfile
        get() = template.let {
            buildUiProfile(midModel.findContentDefinition().additionalInformationSections)
        }

    override fun getActivity(): MidReportActivity = reportActivity

    // evaluates the template getter before building the profile
    val informationProfile: UiProfile
        get() = template.let { buildUiProfile(midModel.findContentDefinition().informationSections) }

    /**
     * Builds a one-screen profile with a single section that holds one button for each configured
     * template, reusing the strings and parameters of the full UI profile; pressing a button
     * records that template and moves the activity to REPORT_INFORMATION.
     */
    val templateProfile: UiProfile
        get() {
            val deviceProfile = activity.deviceConfiguration.deviceProfile
            val applicationProfile = midModel.fullUiProfile
            val uiProfileBuilder = UiProfile.Builder(deviceProfile).setStrings(applicationProfile.strings)
            val screenBuilder = Screen.Builder().setLayout(Screen.ScreenLayout.MAIN)
            val section =
                Section.Builder().setTitle(midModel.midReportConfiguration.templateTitle)
            for (template in midModel.midReportConfiguration.templates) {
                section.addParameter(
                    DisplayParameter.Builder(deviceProfile).setDisplayTitle(template.name).setDisplayType(
                        DisplayParameter.DisplayType.BUTTON
                    ).setDpButtonAction(object : DisplayParameter.ButtonActionHandler {
                        override fun perform(
                            activity: Activity,
                            configuration: Configuration,
                            otherConfiguration: Configuration
                        ) {
                            // The selection is applied only when the handler runs inside
                            // MidReportActivity; any other host ignores the press.
                            if (activity is MidReportActivity) {
                                midModel.selectedTemplate = template
                                activity.applyState(REPORT_INFORMATION)
                            }
                        }

                        override fun isAvailable(
                            activity: Activity,
                            configuration: Configuration,
                            otherConfiguration: Configuration
                        ) = ActivityVisibilityChecker.isAvailable(this, activity, configuration, otherConfiguration)
                    }).build()
                )
            }
            val templateSection = section.build()
            screenBuilder.addSection(templateSection)
            uiProfileBuilder.addParameters(applicationProfile.parameters)
            uiProfileBuilder.addScreen(screenBuilder.build())
            return uiProfileBuilder.build()
        }

    /**
     * Scales each picked image to fit within MAX_IMAGE_WIDTH by MAX_IMAGE_HEIGHT and embeds it as
     * a base64 data URI with its caption and scaled size. An image that fails with IOException or
     * loads as null is skipped, so the list can be shorter than imageUris.
     */
    private fun buildThumbnails(): MutableList<MidReportImage> {
        val thumbnails = ArrayList<MidReportImage>()
        repeat(imageUris.size) { index ->
            try {
                val caption = captions?.get(index) ?: ""
                FileSharingUtil.loadScaledBitmap(activity, imageUris[index], MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT)?.run {
                    val base64image = FileSharingUtil.toBase64DataUri(this)
                    thumbnails.add(MidReportImage(base64image, caption, width, height))
                }
            } catch (e: IOException) {
                logger.errorWithException(e, "error converting image to base64 string. do not send image in request!")
            }
        }
        return thumbnails
    }

    /**
     * Decodes every picked URI at full size for the on-screen thumbnails. One IOException aborts
     * the whole set and sends the user back to SELECT_PICTURE.
     */
    override fun initPictureOverview() {
        try {
            val bitmaps = imageUris.map {
                activity.contentResolver.openInputStream(it).let { stream ->
                    try {
                        BitmapFactory.decodeStream(stream)
                    } finally {
                        // The stream is closed even when decoding throws; the safe call covers a
                        // resolver that returns no stream.
                        stream?.close()
                    }
                }
            }
            activity.uiHandler.setThumbnails(bitmaps)
        } catch (e: IOException) {
            logger.errorWithException(e, "Error creating thumbnails for the selected pictures!")
            activity.applyState(SELECT_PICTURE)
        }
    }

    override fun setPictureOverview(show: Boolean) {
        if (!show) {
            // Captions are captured while the section is being hidden, so text typed into the
            // thumbnail fields survives and later reaches buildThumbnails.
            captions = activity.uiHandler.getEditTexts()
        }
        activity.uiHandler.setSectionVisible(R.layout.thumbnail_section, show)
    }

    /**
     * Discards the previous selection and its thumbnails before new pictures are chosen, so old
     * and new pictures are not mixed.
     */
    override fun openPictureChooser() {
        imageUris.clear()
        activity.uiHandler.clearThumbnails()
    }

    override fun generateReport() {
        // Cancels any running job first, so a late result from an earlier request cannot change
        // the state.
        hideProgress()
        var info: CloudErrorInfo? = null
        reportJob = GlobalScope.launch(coroutineContextProvider.primaryContext) {
            // The report request and the write to activity.reportInfo run in the secondary
            // context; the state change below runs back in the primary context.
            withContext(coroutineContextProvider.secondaryContext) {
                info = reportHandler.generateReport(
                    activity.deviceConfiguration,
                    midModel.buildReportData(buildThumbnails()),
                    BrokeredSlaveDescriptionFactoryImpl.SlaveType.MID_SENSOR, createValueProvider()
                )

                activity.reportInfo = info
            }
            // If hideProgress cancelled the job during the request, the result is dropped and the
            // state stays as it is.
            if (isActive) {
                info?.message?.also {
                    activity.applyState(LOAD_REPORT)
                } ?: run {
                    logger.warnAndEnableProfiling(
                        "Failed to generate MID report with Correlation ID '%s'",
                        activity.deviceConfiguration.appId
                    )
                    activity.applyState(
                        when {
                            info?.errorType == CloudErrorType.CLOUD_DOWN -> GENERATE_REPORT_ERROR_CLOUD_NOT_AVAILABLE
                            info?.errorType?.isRetryable == true -> RECOVERABLE_ERROR_GENERATE_REPORT
                            else -> UNRECOVERABLE_ERROR_GENERATE_REPORT
                        }
                    )
                }
            }
        }
    }

    override fun setOverwriteWarningVisible(visible: Boolean) =
        activity.uiHandler.showWarning(visible, R.string.overwrite_report_warning_message_html)

    /**
     * Also called at the start of generateReport and loadReport to cancel the previous request.
     */
    override fun hideProgress() {
        reportJob?.cancel()
        reportJob = null
    }

    /**
     * Requires activity.reportInfo with a non-null message, which only the success path of
     * generateReport leaves behind; the old PDF is deleted before the new one is fetched.
     */
    override fun loadReport() {
        hideProgress()
        activity.deleteReportPdf()
        var result: CloudResult<File>? = null
        reportJob = GlobalScope.launch(coroutineContextProvider.primaryContext) {
            withContext(coroutineContextProvider.secondaryContext) {
                result = reportHandler.createReportFile(
                    activity.deviceConfiguration,
                    activity.reportInfo!!.message!!,
                    AppSupportedReportType.MID_REPORT,
                    createValueProvider()
                )
                // The file is stored on the activity in the background context, before the success
                // check below.
                result?.value?.also {
                    activity.reportFile = it
                }
            }
            if (isActive) {
                if (result?.value != null) {
                    resetView()
                    activity.openReportFile()
                } else {
                    // A flagged failed result is shown as the cloud being unavailable; any other
                    // failure, including a null result, shows the general load error.
                    activity.applyState(if (result?.isFlagged == true) LOAD_REPORT_ERROR_CLOUD_NOT_AVAILABLE else LOAD_REPORT_ERROR)
                }
            }
        }
    }

    override fun showErrorActions() {
        // Exactly one pending report uses the singular text; any other count, for example 3, is
        // formatted into the plural text.
        val numberOfPendingRequests = reportHandler.reportCount
        val text = if (numberOfPendingRequests == 1)
            activity.getText(R.string.mid_report_pending_report_information_singular)
        else
            okhttp3.internal.format(
                activity.getText(R.string.mid_report_pending_report_information).toString(),
                numberOfPendingRequests
            )
        activity.uiHandler.setAdditionalResult(text.toString())
    }

    override fun showAdditionalInformation() {
        activity.loadProfile(additionalInformationProfile)
    }

    override fun isReportPending(): Boolean {
        val fullProfile = midModel.fullUiProfile
        // True when any property of the full profile's device profile passes the model's
        // visibility filter.
        return fullProfile.deviceProfile.properties.any { activity.model.filter.isPropertyVisible(it) }
    }

    override fun isStateAllowed(state: DeviceStatus): Boolean =
        state == LOAD_REPORT_ERROR || state == LOAD_REPORT_ERROR_CLOUD_NOT_AVAILABLE

    override fun refreshView() {
        // Checks the report data, thumbnails included, against the template. On success the view
        // is reset and the activity closes; on failure the flow moves to the unrecoverable
        // scheduling error.
        if (reportHandler.validateTemplate(
                activity.deviceConfiguration,
                midModel.buildReportData(buildThumbnails()),
                BrokeredSlaveDescriptionFactoryImpl.SlaveType.MID_SENSOR
            )
        ) {
            resetView()
            activity.finish()
        } else {
            activity.applyState(UNRECOVERABLE_ERROR_SCHEDULE_REPORT)
        }
    }

    override fun showTemplateSelection() {
        activity.loadProfile(templateProfile)
    }

    override fun setPictureUris(imageUris: List<Uri>) {
        this.imageUris.clear()
        this.imageUris.addAll(imageUris)
        // Keeps at most the first MAX_PICTURES URIs. For example, 7 picked pictures leave the
        // first 5 and show the warning.
        if (imageUris.isNotEmpty() && this.imageUris.size > MAX_PICTURES) {
            this.imageUris = ArrayList(this.imageUris.subList(0, MAX_PICTURES))
            activity.showTooManyPicturesWarning()
        }
        // An empty selection clears the list but leaves the current state unchanged.
        if (this.imageUris.isNotEmpty()) {
            activity.applyState(PICTURE_OVERVIEW)
        }
    }

    override fun showReportInformation() {
        activity.loadProfile(informationProfile)
    }
    companion object {
        /**
         * Bounds used when scaling images for the report request; full-size decoding for on-screen
         * thumbnails ignores them.
         */
        const val MAX_IMAGE_WIDTH = 1024
        const val MAX_IMAGE_HEIGHT = 768
        const val MAX_PICTURES = 5
    }
}
