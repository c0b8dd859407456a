/*
 * Collects the data profile id and a map of software module versions from a Configuration for
 * cloud registration.
 */
package ch.evvarix.nfcapp.cloud

import androidx.annotation.Keep
import ch.evvarix.nfcapp.model.config.Configuration
import ch.evvarix.nfcapp.profile.DataProfileId

@Keep
data class CloudRegistrationData(val dataProfileId: DataProfileId, val softwareModuleVersions: Map<String, String>) {
    companion object {
        @JvmStatic
        fun fromConfiguration(configuration: Configuration): CloudRegistrationData {
            val dataProfileId = configuration.deviceProfile.dataProfileId
            // Each profile property with a softwareModuleVersionKey and a non-null value adds an
            // entry; an empty value becomes "N/A", and if a key repeats, toMap keeps the last
            // value.
            val softwareModuleVersions = configuration.deviceProfile.properties.mapNotNull {
                val propertyName = it.softwareModuleVersionKey
                val propertyValue = if (propertyName != null) configuration.getValue(it) as String? else null
                if (propertyName != null && propertyValue != null) {
                    propertyName to (propertyValue.takeIf { it.isNotEmpty() } ?: "N/A")
                } else {
                    null
                }
            }.toMap()
            return CloudRegistrationData(dataProfileId, softwareModuleVersions)
        }
    }
}
