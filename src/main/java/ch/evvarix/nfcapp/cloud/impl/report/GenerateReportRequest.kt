/*
 * Holds report generation inputs and derives a cloud device from its identifiers.
 */
package ch.evvarix.nfcapp.cloud.impl.report

import androidx.annotation.Keep
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.cloud.ReportTemplateData
import ch.evvarix.nfcapp.model.config.AppInstanceId

@Keep
open class GenerateReportRequest(
    val serialNumber: String,
    val nfcId: String,
    val sic: String,
    val templateData: ReportTemplateData,
    val correlationId: AppInstanceId,
) {
    /**
     * Set once at construction from sic, nfcId and serialNumber, with null for the other two
     * arguments.
     */
    val cloudDevice = CloudDevice(sic, nfcId, serialNumber, null, null)

    /**
     * Leaves nfcId, sic and correlation id out of the printed form.
     */
    override fun toString() = "{serialNumber='$serialNumber', templateData=$templateData}"
}
