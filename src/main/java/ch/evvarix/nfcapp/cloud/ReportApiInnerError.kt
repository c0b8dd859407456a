/*
 * Formats a readable message from an inner report error and lists the template properties named in
 * its details as possibly missing.
 */
package ch.evvarix.nfcapp.cloud

import androidx.annotation.Keep

import java.util.regex.Pattern

@Keep
class ReportApiInnerError(val timestamp: String, val message: String, val templateName: String, val errorDetails: String) {
    val detailMessage: String
        get() = "Error: '${message}'. Template: '${templateName}'." + getMissingProperties() +
                " Detail message: '${errorDetails}'"

    private fun getMissingProperties(): String {
        val matcher = PATTERN_ERROR.matcher(errorDetails)
        val properties = ArrayList<String>()
        // Collects every match in order, and duplicates are kept.
        while (matcher.find()) {
            val file = matcher.group(GROUP_PROPERTY_NAME) ?: ""
            properties.add(file)
        }
        // Example: details "x.data.path('a') (data.get('b'))" gives " Possibly missing parameters:
        // 'a', 'b'."; with no match, an empty string is returned.
        val missingProperties = if (properties.isNotEmpty())
            " Possibly missing parameters: ${properties.joinToString(separator = ", ", transform = { "'${it}'" })}."
        else
            ""
        return missingProperties
    }

    companion object {
        private const val GROUP_PROPERTY_NAME = 2
        /**
         * Matches data.get('name') or data.path('name') only when preceded by a character other
         * than a letter or underscore. A match at the very start of the string is therefore
         * missed.
         */
        private val PATTERN_ERROR = Pattern.compile("[^A-Za-z_]data\\.(get|path)\\('([^']+)'\\)")
    }
}
