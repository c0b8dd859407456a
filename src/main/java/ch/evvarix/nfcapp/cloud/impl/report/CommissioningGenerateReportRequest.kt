/*
 * Pairs commissioning data with an NFC id, sic and app instance as correlation id.
 */
package ch.evvarix.nfcapp.cloud.impl.report

import androidx.annotation.Keep
import ch.evvarix.nfcapp.model.config.AppInstanceId

@Keep
data class CommissioningGenerateReportRequest(
    val nfcId: String,
    val sic: String,
    val commissioningData: CommissioningDataRequest,
    val correlationId: AppInstanceId,
)
