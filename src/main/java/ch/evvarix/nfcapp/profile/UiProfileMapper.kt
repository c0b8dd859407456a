package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.model.ui.UiProfile
import java.util.UUID

/**
 * Helper class to convert a device profile to a UI profile. Allows to specify whether parameters
 * may be editable and what parameter names to use in the UI profile.
 *
 * @property deviceProfile The device profile to convert into a UI profile.
 * @param readOnly Whether the UI profile is read-only. If true, all elements will be read-only,
 *     even if the device profile allows writing. Otherwise, the editable flag of each display
 *     parameter will be set based on the writability of the corresponding device property.
 * @param randomParameterNames Whether the parameter names should be generated randomly. If true,
 *     each parameter name will be a random UUID (with "-" replaced by "_") prefixed with "d_".
 *     Otherwise, the parameter name will be the same as the property name.
 * @param includeExpertParameters Whether properties hidden from generated UI profiles (the access
 *     control properties, see [DeviceProfileValidator.displayFilter]) are included as well.
 */
class UiProfileMapper(
    private val deviceProfile: DeviceProfile,
    readOnly: Boolean = false,
    randomParameterNames: Boolean = true,
    includeExpertParameters: Boolean = false
) {

    /** The display parameters derived from the device profile. */
    val displayParameters: List<DisplayParameter> = deviceProfile.properties
        .filter { includeExpertParameters || DeviceProfileValidator.displayFilter.matches(it.propertyName) }
        .map { property ->
            val name = if (randomParameterNames) {
                // Hyphens become underscores so the name holds only letters, digits and
                // underscores, e.g. "d_123e4567_e89b_12d3_a456_426614174000".
                val uuid = UUID.randomUUID().toString().replace("-", "_")
                @Suppress("SpellCheckingInspection")
                "d_$uuid"
            } else {
                property.propertyName
            }
            // The list is built once per mapper, so random names stay the same across toUiProfile
            // and createScreen calls; a new mapper yields new names.
            DisplayParameter.Builder(deviceProfile)
                .setName(name)
                .setDisplayTitle(TranslatedString.Builder().en(property.propertyName).build())
                .setInputDeviceProperties(setOf(property.propertyName))
                .setDisplayType(
                    when (property.type) {
                        // Only REAL and INTEGER count as numbers; every other type is shown as a
                        // string.
                        PropertyType.REAL, PropertyType.INTEGER -> DisplayParameter.DisplayType.NUMBER
                        else -> DisplayParameter.DisplayType.STRING
                    }
                )
                .setDecimalDigits(property.decimalPlaces)
                .apply {
                    // readOnly overrides writability; parameters left non-editable get no output
                    // device properties.
                    if (!readOnly && property.isWritable) {
                        setEditable(DisplayParameter.Editable.YES)
                            .setOutputDeviceProperties(setOf(property.propertyName))
                    }
                }
                .build()
        }

    /**
     * Converts the device profile into a UI profile.
     * @return The UI profile.
     */
    fun toUiProfile(): UiProfile {
        // Without a profile name, the description is built from the versions in hex, e.g.
        // headerVersion 26 and dataVersion 255 give "dhv1a_ddvff".
        val deviceDescription = deviceProfile.name?.removeSuffix(".xml")
            ?: "dhv${deviceProfile.headerVersion.toString(16)}_ddv${deviceProfile.dataVersion.toString(16)}"
        val builder = UiProfile.Builder(deviceProfile)
            .setFormatVersion("0.11")
            .setDeviceDescription(deviceDescription)
        builder.addParameters(displayParameters)
        // The screen references the same parameter objects that were just added, so their names
        // match.
        builder.addScreen(createScreen())
        return builder.build()
    }

    /**
     * Creates a screen with a section that displays all device parameters.
     * @return The screen.
     */
    fun createScreen(): Screen {
        val sectionBuilder = Section.Builder()
        displayParameters.forEach { p -> sectionBuilder.addParameter(p) }
        val screenBuilder = Screen.Builder()
            .setLayout(Screen.ScreenLayout.DEVICE_VALUES)
        screenBuilder.addSection(sectionBuilder.build())
        return screenBuilder.build()
    }

}
