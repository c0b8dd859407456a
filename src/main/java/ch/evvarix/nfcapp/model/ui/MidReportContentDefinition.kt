/*
 * One report content layout, deserialized through its builder, that groups main and additional
 * sections with a map from string keys to display parameters.
 */
package ch.evvarix.nfcapp.model.ui

import androidx.annotation.Keep
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@Keep
@JsonDeserialize(builder = MidReportContentDefinitionBuilder::class)
data class MidReportContentDefinition(
    val id: String,
    val informationSections: List<Section>,
    val additionalInformationSections: List<Section>,
    val parameterMapping: Map<String, DisplayParameter>
)
