/*
 * Jackson builder for MidReportTemplate; input that lacks a property keeps the default, so the ids
 * may end up empty and the name may be a fresh TranslatedString.
 */
package ch.evvarix.nfcapp.model.ui

import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder

@JsonPOJOBuilder(buildMethodName = "build", withPrefix = "set")
class MidReportTemplateBuilder {
    private var name: TranslatedString = TranslatedString()
    private var id: String = ""
    /**
     * Templates without a language fall back to Language.EN.
     */
    private var language: Language = Language.EN
    private var contentDefinitionId: String = ""

    fun build() = MidReportTemplate(name, id, language, contentDefinitionId)

    fun setContentDefinitionId(contentDefinitionId: String) = apply {
        this.contentDefinitionId = contentDefinitionId
    }

    fun setId(id: String) = apply {
        this.id = id
    }

    fun setLanguage(language: Language) = apply {
        this.language = language
    }

    fun setName(name: TranslatedString) = apply {
        this.name = name
    }
}
