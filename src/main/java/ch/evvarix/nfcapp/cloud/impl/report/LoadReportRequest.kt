/*
 * Identifies one report by id and type, together with the NFC id, sic and correlation id.
 */
package ch.evvarix.nfcapp.cloud.impl.report

import androidx.annotation.Keep
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.model.config.AppInstanceId

@Keep
data class LoadReportRequest(
    val reportId: String,
    val nfcId: String,
    val sic: String,
    val reportType: AppSupportedReportType,
    val correlationId: AppInstanceId,
)
