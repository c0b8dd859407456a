/*
 * Report settings deserialized through MidReportConfigurationBuilder; the validation annotations
 * sit on the backing fields, and NON_EMPTY leaves out null or empty values when serialized.
 */
package ch.evvarix.nfcapp.model.ui

import androidx.annotation.Keep
import ch.evvarix.nfcapp.profile.validation.ValidMidReportContentDefinition
import ch.evvarix.nfcapp.profile.validation.ValidMidReportTemplate
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * Keep stops code shrinking from removing or renaming the class, which reflective Jackson access
 * relies on.
 */
@Keep
@JsonDeserialize(builder = MidReportConfigurationBuilder::class)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
data class MidReportConfiguration(
    @field:ValidMidReportContentDefinition val contentDefinitions: List<MidReportContentDefinition>,
    @field:ValidMidReportTemplate val templates: List<MidReportTemplate>,
    val templateTitle: TranslatedString
)
