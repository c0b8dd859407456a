/*
 * Holds a report template id, language and named values.
 */
package ch.evvarix.nfcapp.cloud

import androidx.annotation.Keep

import ch.evvarix.nfcapp.model.ui.Language

@Keep
data class ReportTemplateData(
        val templateId: String,
        val language: Language,
        val values: Map<String, Any>
)
