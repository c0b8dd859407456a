/*
 * Collects trending-graph settings one field at a time for Jackson, which calls the set-prefixed
 * method for each key present in the JSON and then build; keys that are absent keep the defaults
 * below.
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder

@JsonPOJOBuilder(buildMethodName = "build", withPrefix = "set")
class TrendingConfigurationBuilder {

    private var graphDataRows: List<DataRowConfiguration> = emptyList()
    /**
     * Both control fields start as empty strings rather than null, so an unset control is omitted
     * when TrendingConfiguration is serialized.
     */
    private var controlParameter: String? = ""
    private var controlParameterSetValue: String? = ""
    /**
     * If the JSON sets neither value, the graph shows 60 samples at an interval of 2.
     */
    private var numberSamplesShownInGraph = 60
    /**
     * The JSON key is sampleIntervalSeconds because it comes from the setter name, but build
     * passes the value on as sampleInterval.
     */
    private var sampleIntervalSeconds: Int = 2
    private var controlSectionName: TranslatedString? = null

    fun build(): TrendingConfiguration {
        return TrendingConfiguration(
            graphDataRows = graphDataRows,
            controlParameter = controlParameter,
            controlParameterSetValue = controlParameterSetValue,
            numberSamplesShownInGraph = numberSamplesShownInGraph,
            sampleInterval = sampleIntervalSeconds,
            controlSectionName = controlSectionName
        )
    }

    fun setControlParameter(controlParameter: String): TrendingConfigurationBuilder {
        this.controlParameter = controlParameter
        return this
    }

    fun setControlParameterSetValue(controlParameterSetValue: String): TrendingConfigurationBuilder {
        this.controlParameterSetValue = controlParameterSetValue
        return this
    }

    fun setControlSectionName(controlSectionName: TranslatedString): TrendingConfigurationBuilder {
        this.controlSectionName = controlSectionName
        return this
    }

    fun setGraphDataRows(graphDataRows: List<DataRowConfiguration>): TrendingConfigurationBuilder {
        // The list is stored as given, without a copy.
        this.graphDataRows = graphDataRows
        return this
    }

    fun setNumberSamplesShownInGraph(numberSamplesShownInGraph: Int): TrendingConfigurationBuilder {
        this.numberSamplesShownInGraph = numberSamplesShownInGraph
        return this
    }

    fun setSampleIntervalSeconds(sampleIntervalSeconds: Int): TrendingConfigurationBuilder {
        this.sampleIntervalSeconds = sampleIntervalSeconds
        return this
    }
}
