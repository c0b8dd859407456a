/*
 * Names the device whose reports are listed; slaveSerial is optional and may be null.
 */
package ch.evvarix.nfcapp.cloud.impl.report

import androidx.annotation.Keep
import ch.evvarix.nfcapp.model.config.AppInstanceId

@Keep
data class GetReportsListRequest(
    val nfcId: String,
    val sic: String,
    val slaveSerial: String?,
    val correlationId: AppInstanceId
)
