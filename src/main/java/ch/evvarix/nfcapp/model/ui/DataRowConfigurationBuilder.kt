/*
 * Collects four data-row settings through chainable setters, each of which returns the builder,
 * and then creates a DataRowConfiguration from them in build. Settings that are never set stay
 * null, except interpolatedLine, which stays true.
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder

/**
 * JSON property names come from the setter names without the set prefix, so valueParameter goes to
 * setValueParameter, whatever the private field is called.
 */
@JsonPOJOBuilder(buildMethodName = "build", withPrefix = "set")
class DataRowConfigurationBuilder {

    private var valuePrameter: String? = null

    private var axisMinParameter: String? = null

    private var axisMaxParameter: String? = null

    /**
     * Stays true when the input never calls setInterpolatedLine.
     */
    private var interpolatedLine = true

    fun build(): DataRowConfiguration =

        DataRowConfiguration(valuePrameter, axisMinParameter, axisMaxParameter, interpolatedLine)

    fun setAxisMaxParameter(axisMaxParameter: String): DataRowConfigurationBuilder {

        this.axisMaxParameter = axisMaxParameter

        return this
    }

    fun setAxisMinParameter(axisMinParameter: String): DataRowConfigurationBuilder {

        this.axisMinParameter = axisMinParameter

        return this
    }

    fun setInterpolatedLine(interpolatedLine: Boolean): DataRowConfigurationBuilder {

        this.interpolatedLine = interpolatedLine

        return this
    }

    fun setValueParameter(valueParameter: String): DataRowConfigurationBuilder {

        this.valuePrameter = valueParameter

        return this
    }
}
