/*
 * Converts numbers and unit labels between the unit a device reports for a display parameter and
 * the unit the user picked in settings. findUnit turns the parameter's displayUnit name into a
 * Unit, finds its category and asks settings for the preferred unit of the base category.
 * resolveOrDefault converts device values toward that unit for display, and resolveOr converts
 * entered values back to the device unit. Numbers pass through BigDecimal; only BigDecimal, Long
 * and Double are handled, and non-number values are returned as given.
 */
package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.TranslatedString
import java.math.BigDecimal
import java.math.RoundingMode

class UnitDisplayConverter(private val settings: UnitConverter) : DisplayParameterTranslator {

    /**
     * Determines which direction to convert into, SOURCE_TO_TARGET is used for converting device unit to user unit and
     * TARGET_TO_SOURCE for converting from user unit back to device unit.
     */
    private enum class ConversionDirection {
        SOURCE_TO_TARGET, TARGET_TO_SOURCE
    }

    /**
     * The device unit comes from displayUnit. Values without a resolvable unit are returned
     * unchanged.
     */
    private fun <T : Number> scaleNumber(parameter: DisplayParameter, number: T, direction: ConversionDirection): T {
        // With no preferred unit the number comes back unchanged. Otherwise Unit.convert may throw
        // when no table entry links the device unit and the preferred unit.
        val preferredUnit = findUnit(parameter)

        if (preferredUnit != null) {
            val srcValue = toBigDecimal(number)

            // The !! cannot fail here, because findUnit returned non-null only after resolving
            // this same name.
            val targetValue = Unit.valueOf(parameter.displayUnit!!.name!!).let { device_target_unit ->
                if (direction == ConversionDirection.SOURCE_TO_TARGET) {
                    Unit.convert(srcValue, device_target_unit, preferredUnit)
                } else {
                    Unit.convert(srcValue, preferredUnit, device_target_unit)
                }
            }

            // The result keeps the caller's numeric type, e.g. a Long 20 in °C with a Fahrenheit
            // setting becomes 68.00 and then 68L.
            return fromBigDecimal(targetValue, number.javaClass)
        }

        return number
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Number> fromBigDecimal(decimal: BigDecimal, c: Class<T>): T {
        return when (c) {
            BigDecimal::class.java -> decimal
            // Long rounds half up to a whole number, so 67.5 becomes 68.
            Long::class.javaObjectType, java.lang.Long.TYPE -> decimal.setScale(0, RoundingMode.HALF_UP).toLong()
            Double::class.javaObjectType, java.lang.Double.TYPE -> decimal.toDouble()
            else -> throw IllegalArgumentException("unknown type ${decimal.javaClass.simpleName}")
        } as T
    }

    /**
     * Returns null when there is no displayUnit, when the name is not a Unit constant, or when the
     * unit is no category's base unit; the last two throw IllegalArgumentException, which is
     * caught.
     */
    private fun findUnit(parameter: DisplayParameter): Unit? {
        val parameterUnit = parameter.displayUnit?.name ?: return null

        val category = try {
            val baseUnit = Unit.valueOf(parameterUnit) // primary (device) unit

            Unit.UnitCategory.findCategory(baseUnit)
        } catch (e: IllegalArgumentException) {
            // unknown unit
            return null
        }

        // Settings are asked by base category, so a temperature difference is looked up as
        // TEMPERATURE, and the original category then maps the answer to its differential unit.
        return category
            .getBaseCategory() // resolve sub categories
            .let { baseCategory ->
                category.resolvePreferredUnit(settings.convertUnit(baseCategory)) // settings unit for base category
            }
    }

    /**
     * Int or Float throws IllegalArgumentException. A Double goes through its string form, so 0.1
     * stays 0.1 rather than its binary expansion.
     */
    private fun <T : Number> toBigDecimal(number: T): BigDecimal =
        when (number) {
            is BigDecimal -> number
            is Long -> BigDecimal.valueOf(number)
            is Double -> BigDecimal.valueOf(number)
            else -> throw IllegalArgumentException("unknown type ${number.javaClass.simpleName}")
        }

    /**
     * Falls back to the parameter's own displayUnit when no preferred unit is found.
     */
    override fun translate(displayParameter: DisplayParameter): TranslatedString? {
        val unit = findUnit(displayParameter)?.displayName ?: displayParameter.displayUnit

        return unit
    }

    /**
     * Non-numbers and null are returned as is; numbers go from the user's unit back to the device
     * unit.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> resolveOr(displayParameter: DisplayParameter, o: T): T {
        return (o as? Number)?.let { scaleNumber(displayParameter, it, ConversionDirection.TARGET_TO_SOURCE) as T } ?: o
    }

    /**
     * Same as resolveOr, but numbers go from the device unit to the user's unit for display.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> resolveOrDefault(displayParameter: DisplayParameter, o: T): T {
        return (o as? Number)?.let { scaleNumber(displayParameter, it, ConversionDirection.SOURCE_TO_TARGET) as T } ?: o
    }
}
