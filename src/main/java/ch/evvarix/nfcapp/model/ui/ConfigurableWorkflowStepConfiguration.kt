/*
 * Holds one workflow step for Jackson: a translated subtitle, its step type and its sections,
 * which @Valid validates; missing fields default to empty, CONFIGURATION and none.
 */
package ch.evvarix.nfcapp.model.ui

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import javax.validation.Valid

@Keep
@JsonDeserialize
@JsonInclude(JsonInclude.Include.NON_EMPTY)
data class ConfigurableWorkflowStepConfiguration(
    val subtitle: TranslatedString = TranslatedString.EMPTY_STRING,
    val type: ConfigurableWorkflowStepType = ConfigurableWorkflowStepType.CONFIGURATION,
    @Valid val sections: List<Section> = emptyList()
)
