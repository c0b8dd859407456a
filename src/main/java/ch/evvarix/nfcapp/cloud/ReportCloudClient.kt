/*
 * Sends report requests to the cloud reports API and turns the answers into files in the app
 * cache, or into ids and descriptor lists. Each public method converts an app request into a
 * generated API model, builds a reports API client that carries the request's correlation id and
 * the current tokens, and runs the call through saveExecuteCall from BaseCloudCall. Authentication
 * callbacks are forwarded to cloudClientApiConnector, and error bodies are parsed for a detail
 * message. Only createReport uses a custom mapping for 403 responses. Request log text is built
 * only when the logger allows it.
 */
package ch.evvarix.nfcapp.cloud

import android.content.Context
import ch.evvarix.nfcapp.cloud.impl.BaseCloudCall
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest
import ch.evvarix.nfcapp.cloud.report.gen.ReportsApi
import ch.evvarix.nfcapp.cloud.report.gen.model.CommissioningData
import ch.evvarix.nfcapp.cloud.report.gen.model.MidTemplateData
import ch.evvarix.nfcapp.cloud.report.gen.model.TemplateMetadata
import ch.evvarix.nfcapp.model.config.AppInstanceId
import ch.ergon.android.util.AppLog
import ch.ergon.android.util.FileSharingUtil
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import okhttp3.internal.toImmutableList
import retrofit2.Response
import java.io.File
import java.io.IOException
import java.util.TimeZone

class ReportCloudClient(
    private val reportApi: CloudApiProvider<ReportsApi>,
    private val cloudConnectorFactory: CloudConnectorFactory,
    private val cloudClientApiConnector: CloudClientApiConnector,
    private val context: Context
) : BaseCloudCall() {


    companion object {
        private val logger = AppLog.TaggedLogger(ReportCloudClient::class.java)
    }

    /**
     * Reconnects the provider with the connector's current access and refresh tokens before every
     * new client, passing this client along, so each request uses the tokens held at call time.
     */
    private fun createReportsApi(correlationId: AppInstanceId) = reportApi.run {
        val accessToken = cloudClientApiConnector.clientApiFactory.accessToken
        val refreshToken = cloudClientApiConnector.clientApiFactory.refreshToken
        connectWithRefreshToken(accessToken, refreshToken, this@ReportCloudClient)
        newApiClient(correlationId)
    }

    /**
     * Used only by createReport. Example: a 403 while the connection status lists
     * METERING_COMMISSIONER in roleList gives CloudErrorCodeException(403, "Unknown device"). A
     * null status, a role list without that role, or a CloudException from the lookup falls back
     * to the unauthorized mapper.
     */
    private fun Response<*>.toApiException(): CloudException {
        // A 403 for a user with the metering commissioner role is reported as an unknown device
        if (code() == 403) {
            try {
                val deviceType = cloudConnectorFactory.getConnectionStatus()?.run {
                    "METERING_COMMISSIONER" in roleList
                }
                if (deviceType == true) {
                    return CloudErrorCodeException(code(), "Unknown device")
                }
            } catch (t: CloudException) {
                // fallthrough
            }
        }
        return getUnauthorizedMapper().invoke(this)
    }

    private fun logCommissioningRequest(request: CommissioningGenerateReportRequest) {
        logLazy {
            "CommissioningGenerateReportRequest: CorrelationId: ${request.correlationId} Data: profileId: ${request.commissioningData.profileId}, timestamp: ${request.commissioningData.timestamp}, language: ${request.commissioningData.language}, timezone: ${request.commissioningData.timezone}, units: ${request.commissioningData.units}, deviceData: ${request.commissioningData.deviceDataSample}"
        }
    }

    private fun logReportRequest(request: GenerateReportRequest) {
        // Image payloads are replaced by their string length, so an entry whose image string has
        // 12000 characters logs as imageSize: 12000 instead of the data; a failed cast here is
        // caught in logLazy.
        logLazy {
            "GenerateReportRequest: Serial: ${request.serialNumber} CorrelationId: ${request.correlationId} Data: templateId: ${request.templateData.templateId}, language: ${request.templateData.language}, values: ${request.templateData.values.map {
                if (it.key == "installationImages") {
                    "installationImages: " + (it.value as List<*>).mapIndexed { index, image ->
                        "image $index: " + (image as Map<*, *>).map { i ->
                            if (i.key == "image") "imageSize: ${i.value.toString().length}" else (i.toString())
                        }
                    }
                } else {
                    it.toString()
                }
            }}"
        }
    }

    /**
     * The message lambda runs only when the logger is loggable, and any exception while building
     * or writing it is logged as an error instead of failing the report call.
     */
    private fun logLazy(message: () -> String) {
        if (!logger.isLoggable()) {
            return
        }

        try {
            logger.debugChunked(message())
        } catch (e: Exception) {
            logger.errorMessage("Error serializing report request: ${e.message}")
        }
    }

    private fun GenerateReportRequest.toMidTemplateData() = MidTemplateData().apply {
        setData(templateData.values)
        setMetadata(TemplateMetadata().apply {
            setLanguage(templateData.language.languageIdentifier)
            setTemplateId(templateData.templateId)
            // Uses the phone's default time zone, while commissioning reports take the timezone
            // from the request.
            setTimezone(TimeZone.getDefault().id)
        })
    }

    private fun CommissioningGenerateReportRequest.toCommissioningData(): CommissioningData {
        return CommissioningData().apply {
            setDataprofileId(commissioningData.profileId)
            setLanguage(commissioningData.language)
            setTimezone(commissioningData.timezone)
            setTimestamp(commissioningData.timestamp)
            setUnits(commissioningData.units)
            // Only each entry's sample goes into the data map sent to the API.
            setData(commissioningData.deviceDataSample.values.mapValues { it.value.sample })
        }
    }

    override fun onCallFinished() {
        cloudClientApiConnector.onCallFinished()
    }

    override fun handleAuthenticationError(statusCode: Int) {
        // Only 401 is forwarded to the connector; other codes, including 403, are not passed on
        // here.
        if (statusCode == 401) {
            cloudClientApiConnector.handleAuthenticationError(statusCode)
        }
    }

    override fun extractErrorMessage(response: Response<*>): String? {
        // Reading the error body consumes it. Unknown JSON fields are ignored, and a body that
        // fails to parse gives a null detail message.
        val errorBody = response.errorBody()?.string()
        val apiError = errorBody?.let {
            try {
                jacksonObjectMapper().apply {
                    configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                }.readValue(it, ReportApiError::class.java)
            } catch (e: IOException) {
                null
            }
        }

        return apiError?.detailMessage
    }

    fun generateCommissioningReport(report: CommissioningGenerateReportRequest): File {
        logCommissioningRequest(report)

        val commData = report.toCommissioningData()
        val call = createReportsApi(report.correlationId).createCommissioningReport(report.sic, report.nfcId, commData)

        val result = saveExecuteCall(call)

        // The prefix is 20 characters, so "attachment;filename=report_7.pdf" yields
        // "report_7.pdf". A header with a space after the semicolon does not match, and the
        // default name is used.
        val filename = result.headers().values("Content-Disposition")
            .firstOrNull { it.startsWith("attachment;filename=") }?.substring(20)

        val inputStream = result.body()!!.byteStream()
        val outputFile = cacheFileFor(filename, "commissioning_report.pdf")
        FileSharingUtil.copyStreamToFile(inputStream, outputFile)
        return outputFile
    }

    /**
     * Null or empty names fall back to defaultName in the cache directory. So does any name whose
     * canonical path does not lie strictly inside that directory, such as "../files/a.pdf" or ".".
     */
    private fun cacheFileFor(filename: String?, defaultName: String): File {
        if (filename.isNullOrEmpty()) {
            return File(context.cacheDir, defaultName)
        }
        val baseDir = context.cacheDir.canonicalFile
        val file = File(baseDir, filename).canonicalFile
        return if (file.path.startsWith(baseDir.path + File.separator)) file else File(context.cacheDir, defaultName)
    }

    fun createReport(report: GenerateReportRequest): String {
        logReportRequest(report)

        val midTemplateData = report.toMidTemplateData()
        val call = createReportsApi(report.correlationId).createMidReport(
            report.serialNumber,
            report.sic,
            report.nfcId,
            midTemplateData
        )
        // Unlike the other calls, errors here go through toApiException, so the metering
        // commissioner 403 case is reported as an unknown device.
        val result = saveExecuteCall(call) { it.toApiException() }.body()!!
        return result.id
    }

    fun loadReport(loadReportRequest: LoadReportRequest): File {
        val call = createReportsApi(loadReportRequest.correlationId).getReport(
            ReportTypeConverter.toApiReportType(loadReportRequest.reportType),
            loadReportRequest.reportId,
            loadReportRequest.sic,
            loadReportRequest.nfcId,
            null
        )

        val result = saveExecuteCall(call)
        val inputStream = result.body()!!.byteStream()
        // Each load writes to the same report.pdf in the cache directory, replacing the file from
        // the previous load.
        val outputFile = File(context.cacheDir, "report.pdf")
        FileSharingUtil.copyStreamToFile(inputStream, outputFile)
        return outputFile
    }

    fun getReportList(request: GetReportsListRequest): List<ReportDescriptor> {
        val call = createReportsApi(request.correlationId).getReportList(
            request.sic,
            request.nfcId,
            request.slaveSerial
        )
        val result = saveExecuteCall(call)
        // Report types that isMappedApiType rejects are dropped before conversion, and a missing
        // body gives an empty list.
        return result.body()
            ?.filter { ReportTypeConverter.isMappedApiType(it.reportType) }
            ?.map { report -> ReportDescriptor(ReportTypeConverter.toAppReportType(report.reportType)!!, report.id) }
            ?.toImmutableList()
            ?: emptyList()
    }
}
