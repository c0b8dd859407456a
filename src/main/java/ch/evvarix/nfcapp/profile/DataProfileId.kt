/*
 * Identifies a data profile by id and version, and derives the "id/version" cloud string and the
 * major version, for example "2" from "2.1".
 */
package ch.evvarix.nfcapp.profile

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonIgnore

@Keep
data class DataProfileId(val id: String, val version: String) {
    @JsonIgnore
    val cloudRepresentation: String = "$id/$version"
    @JsonIgnore
    val majorVersion: String = version.substringBefore('.')

    companion object
}
