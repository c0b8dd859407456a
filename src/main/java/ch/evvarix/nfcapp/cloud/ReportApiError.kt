/*
 * Models an error body from the report API, whose message may be JSON for a ReportApiInnerError.
 * detailMessage tries to parse it and otherwise falls back to the raw message.
 */
package ch.evvarix.nfcapp.cloud

import androidx.annotation.Keep

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

import java.io.IOException

@Keep
class ReportApiError(val timestamp: String, val status: Int, val error: String, val message: String, val path: String) {

    // The message may contain a JSON-encoded inner error with more details.
    val detailMessage: String
        get() {
            // A new mapper is built on each access. Unknown properties are ignored, so extra
            // fields in the inner JSON do not cause a failure.
            val mapper: ObjectMapper = jacksonObjectMapper()
            val innerError = try {
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                mapper.readValue(message, ReportApiInnerError::class.java)
            } catch (e: IOException) {
                null
            }
            // The fallback covers both parse failures and a JSON null, which yields a null inner
            // error.
            return innerError?.detailMessage ?: message
        }
}
