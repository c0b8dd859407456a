/*
 * Jackson builder for MidReportContentDefinition; every field starts empty, so a definition that
 * lacks some properties still builds. Each setter returns the builder through apply so calls can
 * be chained.
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder

@JsonPOJOBuilder(buildMethodName = "build", withPrefix = "set")
class MidReportContentDefinitionBuilder {
    /**
     * An absent id stays as the empty string, and nothing here rejects it.
     */
    private var id: String = ""
    private var informationSections: List<Section> = emptyList()
    private var additionalInformationSections: List<Section> = emptyList()
    private var parameterMapping: Map<String, DisplayParameter> = emptyMap()

    /**
     * The current values are passed positionally, and the same collection instances go to the
     * definition without copying.
     */
    fun build() = MidReportContentDefinition(id, informationSections, additionalInformationSections, parameterMapping)

    fun setAdditionalInformationSections(additionalInformationSections: List<Section>) = apply {
        this.additionalInformationSections = additionalInformationSections
    }

    fun setId(id: String) = apply {
        this.id = id
    }

    fun setInformationSections(informationSections: List<Section>) = apply {
        this.informationSections = informationSections
    }

    fun setParameterMapping(parameterMapping: Map<String, DisplayParameter>) = apply {
        this.parameterMapping = parameterMapping
    }
}
