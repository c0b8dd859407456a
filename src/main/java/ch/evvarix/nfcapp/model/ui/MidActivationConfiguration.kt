/*
 * Configuration of a MID activation flow. It holds a timer duration, the display parameters paired
 * with the values that mean MID device, locked and activated, and a commissioning time. It also
 * names the properties to output and a script setting values before writing, plus configure and
 * review sections. Jackson builds it through MidActivationConfigurationBuilder, and empty values
 * are omitted when serialized.
 */
package ch.evvarix.nfcapp.model.ui

import androidx.annotation.Keep
import ch.evvarix.nfcapp.profile.validation.ValidMidActivation
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@ValidMidActivation
@Keep
@JsonDeserialize(builder = MidActivationConfigurationBuilder::class)
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
data class MidActivationConfiguration constructor(
    val timerDuration: Long,
    val midDeviceCheckParameter: DisplayParameter,
    val midDeviceCheckParameterIsMidDeviceValue: Any,
    val midLockedCheckParameter: DisplayParameter,
    val midLockedCheckParameterActivatedValue: Any,
    val activateDevice: DisplayParameter,
    val activateDeviceValue: Any,
    val commissioningTime: DisplayParameter,
    val beforeWriteOutputDeviceProperties: Set<String>,
    val beforeWriteSetDeviceValues: JavaScriptFunction,
    val configureSections: List<Section>,
    val reviewSections: List<Section>,
)
