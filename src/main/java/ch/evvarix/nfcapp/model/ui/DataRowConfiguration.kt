/*
 * Names the parameters for a data row's value and axis bounds and whether its line is
 * interpolated; Jackson builds it through DataRowConfigurationBuilder.
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonDeserialize(builder = DataRowConfigurationBuilder::class)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
data class DataRowConfiguration(
    val valueParameter: String?,
    val axisMinParameter: String?,
    val axisMaxParameter: String?,
    val interpolatedLine: Boolean
)
