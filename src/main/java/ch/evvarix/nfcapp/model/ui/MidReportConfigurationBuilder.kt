/*
 * Jackson builder for MidReportConfiguration: setters matched by the set prefix overwrite the
 * defaults, and build hands the three current values to the constructor. Lists missing from the
 * input end up empty rather than null.
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder

@JsonPOJOBuilder(buildMethodName = "build", withPrefix = "set")
class MidReportConfigurationBuilder {
    private var contentDefinitions: List<MidReportContentDefinition> = emptyList()
    private var templates: List<MidReportTemplate> = emptyList()
    /**
     * A missing title becomes TranslatedString.EMPTY_STRING, which satisfies the constructor's
     * non-null parameter.
     */
    private var templateTitle: TranslatedString = TranslatedString.EMPTY_STRING


    fun build(): MidReportConfiguration {
        return MidReportConfiguration(
            contentDefinitions,
            templates,
            templateTitle
        )
    }

    fun setContentDefinitions(contentDefinitions: List<MidReportContentDefinition>) = apply {
        this.contentDefinitions = contentDefinitions
    }

    fun setTemplateTitle(templateTitle: TranslatedString) = apply {
        this.templateTitle = templateTitle
    }

    fun setTemplates(templates: List<MidReportTemplate>) = apply {
        this.templates = templates
    }
}
