/*
 * Holds the settings for a trending graph and its control section. Serialization skips null and
 * empty values, and deserialization goes through TrendingConfigurationBuilder, whose defaults fill
 * fields the JSON leaves out.
 */
package ch.evvarix.nfcapp.model.ui

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonDeserialize(builder = TrendingConfigurationBuilder::class)
@Keep data class TrendingConfiguration(
    val graphDataRows: List<DataRowConfiguration>,
    val controlParameter: String?,
    val controlParameterSetValue: String?,
    val numberSamplesShownInGraph: Int,
    val sampleInterval: Int,
    val controlSectionName: TranslatedString?,
) {
}
