/*
 * Holds the MID-related UI profile and the report template the user picked, and turns current
 * device parameter values into the data sent for a report. Activation and lock state come from
 * comparing a configured parameter's current value in ConfigurationUi with an expected value from
 * the activation configuration. Report building needs selectedTemplate to be set. It finds the
 * content definition by the template's contentDefinitionId and maps each of its parameters to a
 * plain value or a list of enum options, next to optional image entries. clearSelectedTemplate
 * removes that precondition again.
 */
package ch.evvarix.nfcapp.ui.activities.mid

import android.content.res.Resources
import ch.evvarix.nfcapp.cloud.ReportTemplateData
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.MidActivationConfiguration
import ch.evvarix.nfcapp.model.ui.MidReportConfiguration
import ch.evvarix.nfcapp.model.ui.MidReportContentDefinition
import ch.evvarix.nfcapp.model.ui.MidReportTemplate
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi
import java.math.BigDecimal

data class MidModel(
    private val configurationUi: ConfigurationUi,
    val fullUiProfile: UiProfile,
    var selectedTemplate: MidReportTemplate? = null,
    private val resources: Resources
) {

    /**
     * Read once at construction, unlike midReportConfiguration, which is fetched from
     * fullUiProfile on every access.
     */
    val midActivationConfiguration: MidActivationConfiguration = fullUiProfile.midActivationConfiguration
    val midReportConfiguration: MidReportConfiguration get() = fullUiProfile.midReportConfiguration

    val activationState: ActivationMode get() {
        return if (isMidDevice) ActivationMode.MID else ActivationMode.NON_MID
    }

    val isLocked: Boolean get() {
        return matchesValue(
            midActivationConfiguration.midLockedCheckParameter,
            midActivationConfiguration.midLockedCheckParameterActivatedValue
        )
    }

    private val isMidDevice: Boolean get() {
        return matchesValue(
            midActivationConfiguration.midDeviceCheckParameter,
            midActivationConfiguration.midDeviceCheckParameterIsMidDeviceValue
        )
    }

    /**
     * Throws NullPointerException if no template is selected and NoSuchElementException if no
     * content definition carries the template's contentDefinitionId.
     */
    fun findContentDefinition(): MidReportContentDefinition {
        return midReportConfiguration.contentDefinitions.first {
            it.id == selectedTemplate!!.contentDefinitionId
        }
    }

    fun buildReportData(images: List<MidReportImage>): ReportTemplateData {
        val language = selectedTemplate!!.language
        val id = selectedTemplate!!.id

        // Values are nullable here because NUMBER parameters are passed through exactly as
        // getParameterValue returns them.
        val templateData = mutableMapOf<String, Any?>()

        // Add installation images if any
        if (images.isNotEmpty()) {
            templateData["installationImages"] = buildImageEntries(images)
        }

        // Mappings are added after the images, so a mapping keyed installationImages would replace
        // the image list.
        val contentDefinition = findContentDefinition()

        // Add parameter mappings
        templateData += contentDefinition.parameterMapping.map { (key, value) ->
            key to when (value.displayType) {
                DisplayParameter.DisplayType.ENUM -> buildEnumOptions(value)
                // NUMBER values go in unchanged, while STRING and other types fall back to an
                // empty string when no value is set.
                DisplayParameter.DisplayType.NUMBER -> configurationUi.getParameterValue(value)
                else -> valueOrEmpty(value)
            }
        }.toMap()

        // The cast is not checked per entry at run time.
        @Suppress("UNCHECKED_CAST")
        return ReportTemplateData(id, language, templateData as Map<String, Any>)
    }

    private fun buildImageEntries(images: List<MidReportImage>): Any {
        return images.map { image ->
            mapOf(
                "comment" to image.comment,
                "image" to image.base64EncodedImage,
                "width" to image.width,
                "height" to image.height
            )
        }
    }

    /**
     * Each enum entry becomes a value/label/selected map, with the label translated into the
     * selected template's language. Every entry value must therefore be a TranslatedString, and a
     * template must be selected.
     */
    private fun buildEnumOptions(value: DisplayParameter): Any {
        return value.enumValues.map {
            mapOf(
                "value" to it.key,
                "label" to (it.value as TranslatedString).getTranslation(selectedTemplate!!.language.languageIdentifier),
                "selected" to (it.value == configurationUi.getParameterValue(value))
            )
        }.toList()
    }

    private fun valueOrEmpty(value: DisplayParameter) =
        configurationUi.getParameterValue(value) ?: ""

    /**
     * ENUM matches on the TranslatedString name, STRING on plain equality, and any other display
     * type never matches. parameterValue must be a Double for NUMBER with decimals, an Int for
     * NUMBER without, and a String for STRING, or the cast throws ClassCastException.
     */
    private fun matchesValue(parameter: DisplayParameter, parameterValue: Any?): Boolean {
        return when {
            parameter.displayType == DisplayParameter.DisplayType.ENUM -> {
                if (configurationUi.getParameterValue(parameter) is TranslatedString) {
                    (configurationUi.getParameterValue(parameter) as TranslatedString).name == parameterValue
                } else false
            }
            parameter.displayType == DisplayParameter.DisplayType.NUMBER -> {
                // BigDecimal.equals also compares scale. With an expected 1.5, a stored 1.5
                // matches but a stored 1.50 does not.
                if (parameter.decimalDigits > 0) {
                    configurationUi.getParameterValue(parameter) == BigDecimal.valueOf(parameterValue as Double)
                } else {
                    configurationUi.getParameterValue(parameter) == BigDecimal(parameterValue as Int)
                }
            }
            parameter.displayType == DisplayParameter.DisplayType.STRING -> {
                configurationUi.getParameterValue(parameter) == (parameterValue as String)
            }
            else -> false
        }
    }

    /**
     * After this, findContentDefinition and buildReportData throw until a new template is
     * assigned.
     */
    fun clearSelectedTemplate() {
        selectedTemplate = null;
    }

    companion object

}
