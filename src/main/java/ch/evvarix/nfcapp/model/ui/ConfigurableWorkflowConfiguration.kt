package ch.evvarix.nfcapp.model.ui

import androidx.annotation.Keep
import ch.evvarix.nfcapp.profile.validation.ValidConfigurableWorkflowConfiguration
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import javax.validation.Valid
import javax.validation.constraints.NotNull

/**
 * A [ConfigurableWorkflowConfiguration] describes a workflow which consists of multiple steps which are displayed in the
 * design that is used for the configurable workflows.
 */
@Keep
@JsonDeserialize
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@ValidConfigurableWorkflowConfiguration
data class ConfigurableWorkflowConfiguration(
    val name: String,
    @NotNull val workflowTitle: TranslatedString,
    val isButtonPrimary: Boolean = true,
    val isExpectingPoweredDevice: Boolean = false,
    @Valid val steps: List<ConfigurableWorkflowStepConfiguration> = emptyList()
)
