/*
 * Configures a display app with setpoint tick sizes and its display parameters. The parameters are
 * sorted at construction into static, dynamic and setpoint lists, and allParameters joins them.
 * Null optional parameters are left out of every list.
 */
package ch.evvarix.nfcapp.model.ui

import androidx.annotation.Keep

import ch.evvarix.nfcapp.profile.validation.ValidDisplayAppConfiguration

import com.fasterxml.jackson.annotation.JsonInclude

import java.math.BigDecimal

@ValidDisplayAppConfiguration
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Keep
data class DisplayAppConfiguration(

    val setpointTickIncrementCelsius: BigDecimal = BigDecimal("0.5"),

    val setpointTickIncrementFahrenheit: BigDecimal = BigDecimal("1.0"),

    val roomTemperatureSetpointTypeParameterAbsoluteValue: TranslatedString,

    val roomTemperatureCenterCelsiusParameter: DisplayParameter,

    val setpointTicksParameter: DisplayParameter,

    val deviceStatusEnumParameter: DisplayParameter,

    val roomTemperatureCelsiusParameter: DisplayParameter,

    val relativeHumidityParameter: DisplayParameter?,

    val co2PpmParameter: DisplayParameter?,

    val airQualityStatusEnumParameter: DisplayParameter?,

    val roomTemperatureSetpointTypeParameter: DisplayParameter?,

    val roomTemperatureSetpointAbsoluteCelsiusParameter: DisplayParameter?,

    val roomTemperatureSetpointRelativeCelsiusParameter: DisplayParameter?
) {

    /**
     * Computed once when the object is built, keeping the order written here. A null
     * roomTemperatureSetpointTypeParameter leaves three entries.
     */
    val staticParameters: List<DisplayParameter> = listOfNotNull(

        this.deviceStatusEnumParameter,
        this.roomTemperatureCenterCelsiusParameter,
        this.setpointTicksParameter,
        this.roomTemperatureSetpointTypeParameter
    )

    val dynamicParameters: List<DisplayParameter> = listOfNotNull(

        this.roomTemperatureCelsiusParameter,
        this.relativeHumidityParameter,
        this.co2PpmParameter,
        this.airQualityStatusEnumParameter
    )

    /**
     * Holds zero, one or two entries, depending on which setpoint parameters are set.
     */
    val setpointParameters = listOfNotNull(

        this.roomTemperatureSetpointAbsoluteCelsiusParameter,
        this.roomTemperatureSetpointRelativeCelsiusParameter
    )

    /**
     * Lists static, then dynamic, then setpoint parameters. With every nullable parameter null,
     * this gives 3 + 1 + 0 = 4 entries.
     */
    val allParameters = staticParameters + dynamicParameters + setpointParameters
}
