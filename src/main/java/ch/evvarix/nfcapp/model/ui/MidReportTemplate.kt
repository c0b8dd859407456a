/*
 * One report template in a single language, holding a contentDefinitionId string and built by
 * MidReportTemplateBuilder.
 */
package ch.evvarix.nfcapp.model.ui

import androidx.annotation.Keep
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@Keep
@JsonDeserialize(builder = MidReportTemplateBuilder::class)
data class MidReportTemplate(
    val name: TranslatedString,
    val id: String,
    val language: Language,
    val contentDefinitionId: String
)
