/*
 * Describes one UI screen: a layout kind with its icon and title resources, an optional image or
 * image-name function, and its sections. Jackson creates it through Builder by calling one
 * set-prefixed method for each JSON field and then build, so any field left out keeps the
 * builder's default.
 */
package ch.evvarix.nfcapp.model.ui

import androidx.annotation.Keep
import ch.evvarix.nfcapp.resources.LicenseStateStrings
import ch.evvarix.nfcapp.resources.StatusResourceIds
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder
import javax.validation.Valid
import javax.validation.constraints.NotNull
import org.hibernate.validator.constraints.NotEmpty

@JsonDeserialize(builder = Screen.Builder::class)
data class Screen(
    @field:NotNull
    val layout: ScreenLayout = ScreenLayout.MAIN,
    val image: String? = null,
    val getImageName: JavaScriptFunction? = null,
    @field:Valid
    @field:NotEmpty
    val sections: List<Section> = emptyList()
) {
    /**
     * Each constant pairs a drawable resource with a title string resource. JsonProperty gives the
     * JSON spelling, and DEVICE_VALUES, which has none, is matched by its constant name.
     */
    @Keep
    enum class ScreenLayout(val iconDrawableId: Int,
                            val titleStringId: Int) {
        @JsonProperty("Main") MAIN(StatusResourceIds.iconMain, LicenseStateStrings.titleMain),
        @JsonProperty("Configuration") CONFIGURATION(StatusResourceIds.iconConfiguration, LicenseStateStrings.titleConfiguration),
        @JsonProperty("Diagnosis") DIAGNOSIS(StatusResourceIds.iconDiagnosis, LicenseStateStrings.titleDiagnosis),
        @JsonProperty("AdvancedOperations") ADVANCED_OPERATIONS(StatusResourceIds.iconAdvancedOperations, LicenseStateStrings.titleAdvancedOperations),
        DEVICE_VALUES(StatusResourceIds.iconDeviceValues, LicenseStateStrings.titleDeviceValues)
    }

    companion object {
        /**
         * Exposed as a static field for Java callers; this screen has the configuration layout, no
         * image and no sections.
         */
        @JvmField
        val EMPTY_SCREEN = Builder()
                .setLayout(ScreenLayout.CONFIGURATION).build()
    }

    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "set")
    class Builder {
        private var sections = mutableListOf<Section>()
        private var getImageName: JavaScriptFunction? = null
        private var image: String? = null
        private var layout = ScreenLayout.MAIN

        /**
         * toList copies the sections, so later addSection calls on this builder leave an already
         * built Screen unchanged.
         */
        fun build() = Screen(layout, image, getImageName, sections.toList())

        fun setGetImageName(getImageName: JavaScriptFunction): Builder {
            this.getImageName = getImageName
            return this
        }

        fun setSections(sections: List<Section>): Builder {
            // The copy into a fresh mutable list keeps addSection from writing into the caller's
            // list; calling this after addSection drops sections added earlier.
            this.sections = sections.toMutableList()
            return this
        }

        fun addSection(section: Section): Builder {
            this.sections.add(section)
            return this
        }

        fun setImage(image: String): Builder {
            this.image = image
            return this
        }

        fun setLayout(layout: ScreenLayout): Builder {
            this.layout = layout
            return this
        }
    }
}
