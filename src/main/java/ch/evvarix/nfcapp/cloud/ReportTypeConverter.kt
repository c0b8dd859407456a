/*
 * Converts between the app's three report types and the report API's ReportType, one to one in
 * both directions.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.nfcapp.cloud.report.gen.model.ReportType

/**
 * Maps the app's report types to the report API's and back.
 */
object ReportTypeConverter {

    /**
     * The when must be exhaustive, so a new AppSupportedReportType constant needs a branch here
     * before the code builds.
     */
    fun toApiReportType(type: AppSupportedReportType): ReportType = when (type) {
        AppSupportedReportType.MID_REPORT -> ReportType.MID
        AppSupportedReportType.COMMISSIONING_REPORT -> ReportType.COMMISSIONING
        AppSupportedReportType.CALIBRATION_REPORT -> ReportType.CALIBRATION
    }

    /**
     * True for every non-null API type, because toAppReportType returns null only for null input:
     * MID gives true, null gives false.
     */
    fun isMappedApiType(type: ReportType?): Boolean = toAppReportType(type) != null

    fun toAppReportType(type: ReportType?): AppSupportedReportType? = when (type) {
        ReportType.MID -> AppSupportedReportType.MID_REPORT
        ReportType.COMMISSIONING -> AppSupportedReportType.COMMISSIONING_REPORT
        ReportType.CALIBRATION -> AppSupportedReportType.CALIBRATION_REPORT
        null -> null
    }
}
