/*
 * Holds a translated title, a translated text and an image reference for display. Jackson
 * deserializes it and injects the owning device profile instead of reading it from the JSON.
 */
package ch.evvarix.nfcapp.model.ui

import android.net.Uri
import androidx.annotation.Keep
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.ProfileUris
import ch.evvarix.nfcapp.profile.validation.ValidDisplayParameterDescription
import com.fasterxml.jackson.annotation.JacksonInject
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@ValidDisplayParameterDescription
@Keep
@JsonDeserialize
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
data class DisplayParameterDescription(
    val title: TranslatedString = TranslatedString.EMPTY_STRING,
    val text: TranslatedString = TranslatedString.EMPTY_STRING,
    private val image: String = "",
    @JacksonInject @JsonProperty("deviceProfile") private val deviceProfile: DeviceProfile) {

    /**
     * Resolved once at construction against the injected profile's source. The raw image string
     * stays private, so only this resolved Uri is exposed.
     */
    val imageUri: Uri? = ProfileUris.uriFor(image, deviceProfile.source)

}
