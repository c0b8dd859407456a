/*
 * Bundles one device data sample with profile, timestamp, locale and unit settings for a
 * commissioning request.
 */
package ch.evvarix.nfcapp.cloud.impl.report

import androidx.annotation.Keep
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSample

@Keep
open class CommissioningDataRequest(
    val profileId: String,
    val timestamp: Long,
    val language: String,
    val timezone: String,
    val units: Map<String, String>,
    val deviceDataSample: DeviceDataSample
)
