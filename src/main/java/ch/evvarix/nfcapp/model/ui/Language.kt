/*
 * Supported languages. Jackson reads and writes each by its lowercase code, and each also carries
 * a locale-style name for reports.
 */
package ch.evvarix.nfcapp.model.ui

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
enum class Language(val reportName: String, val languageIdentifier: String) {
    @JsonProperty("en")
    EN("EN-USA", "en"),

    @JsonProperty("de")
    DE("de-CH", "de"),

    @JsonProperty("it")
    IT("it-IT", "it"),

    @JsonProperty("fr")
    FR("fr-FR", "fr"),

    @JsonProperty("es")
    ES("es-ES", "es")
}
