/*
 * Lists units for flow, pressure, temperature, temperature difference, power and energy, groups
 * them into categories and converts values between them with exact decimal arithmetic. Conversions
 * sit in a one-way table from a source unit to target units, each entry a factor and an offset
 * (target = value × factor + offset), filled once by the companion's init block. convert uses an
 * entry in either direction, dividing when only the reverse entry exists, and then sets the
 * result's scale from the precision of the input and of the factor. UnitCategory maps a device
 * base unit to its category and turns a user's temperature choice into the matching differential
 * unit.
 */
package ch.evvarix.nfcapp.profile

import androidx.annotation.Keep
import ch.evvarix.nfcapp.model.ui.ResourceBasedTranslatedString
import ch.evvarix.nfcapp.model.ui.TranslatedString
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.EnumMap
import kotlin.math.max
import kotlin.math.min

@Keep
enum class Unit {
    // Air
    M3_PER_SECOND,
    M3_PER_MINUTE,
    M3_PER_HOUR,

    // Flow
    LITERS_PER_SECOND,
    LITERS_PER_MINUTE,
    LITERS_PER_HOUR,

    GALLONS_PER_MINUTE,
    CUBIC_FEET_PER_MINUTE,

    // pressure
    PASCAL,
    BAR,
    POUNDS_PER_SQUARE_INCH,
    INCH_WATER_COLUMN,

    // temperature
    DEGREE_CELSIUS,
    DEGREE_FAHRENHEIT,
    KELVIN,

    // temperature delta
    DIFFERENTIAL_CELSIUS,
    DIFFERENTIAL_FAHRENHEIT,
    DIFFERENTIAL_KELVIN,

    // power
    WATT,
    KILOWATT,
    MEGAWATT,
    TON,
    BRITISH_THERMAL_UNIT_PER_HOUR,
    KILO_BRITISH_THERMAL_UNIT_PER_HOUR,

    // energy
    JOULE,
    KILOJOULE,
    MEGAJOULE,
    GIGAJOULE,
    WATT_HOUR,
    KILOWATT_HOUR,
    MEGAWATT_HOUR,
    TON_HOUR,
    BRITISH_THERMAL_UNIT,
    KILO_BRITISH_THERMAL_UNIT;

    @Transient
    val displayName: TranslatedString = ResourceBasedTranslatedString(name)

    /**
     * Each category lists the units accepted as a device base unit. findCategory searches only
     * these lists, so a unit such as KILOWATT has no category even though it can be converted.
     */
    enum class UnitCategory(vararg units: Unit) {
        AIR_FLOW(M3_PER_HOUR),
        WATER_FLOW(GALLONS_PER_MINUTE, M3_PER_SECOND),
        PRESSURE(PASCAL),
        TEMPERATURE(DEGREE_CELSIUS, KELVIN),
        TEMPERATURE_DELTA(DIFFERENTIAL_CELSIUS, DIFFERENTIAL_KELVIN),
        POWER(WATT),
        ENERGY(JOULE);

        val units = units.toList()

        // Temperature differences share the user's temperature setting, so TEMPERATURE_DELTA is
        // looked up as TEMPERATURE.
        fun getBaseCategory(): UnitCategory {
            return if (this == TEMPERATURE_DELTA) TEMPERATURE else this
        }

        // Example: in TEMPERATURE_DELTA a setting of DEGREE_FAHRENHEIT gives
        // DIFFERENTIAL_FAHRENHEIT; every other category returns the setting unchanged.
        fun resolvePreferredUnit(preferencesTargetUnit: Unit): Unit = when (this) {
            TEMPERATURE_DELTA -> toDifferentialUnit(preferencesTargetUnit)
            else -> preferencesTargetUnit
        }

        // Anything other than Fahrenheit or Kelvin, including a unit from another category, falls
        // through to DIFFERENTIAL_CELSIUS.
        private fun toDifferentialUnit(unit: Unit) = when (unit) {
            DEGREE_FAHRENHEIT -> DIFFERENTIAL_FAHRENHEIT
            KELVIN -> DIFFERENTIAL_KELVIN
            else -> DIFFERENTIAL_CELSIUS
        }

        companion object {
            @JvmStatic
            fun findCategory(baseUnit: Unit): UnitCategory {
                // No unit appears in two lists, so the match is unambiguous; a unit not listed,
                // e.g. BAR, throws IllegalArgumentException.
                return values().firstOrNull {
                    it.units.contains(baseUnit)
                } ?: throw IllegalArgumentException("no category for base unit ${baseUnit.name}")
            }
        }
    }

    companion object {
        /**
         * Parsing from strings keeps the exact digits, and their count matters, since the factor's
         * precision later limits the result's digits.
         */
        private class Conversion(factor: String, offset: String) {
            val factor = BigDecimal(factor)
            val offset = BigDecimal(offset)
        }

        /**
         * Only forward pairs are stored. Some pairs have no entry in either direction, e.g.
         * M3_PER_MINUTE to LITERS_PER_SECOND, and convert throws for them. This declaration must
         * stay above the init block, or the block would write into a map not yet created.
         */
        private val CONVERSIONS: MutableMap<Unit, MutableMap<Unit, Conversion>> = EnumMap(Unit::class.java)

        /**
         * Creates the inner map on first use; calling again for the same pair replaces the earlier
         * entry. The default offset is zero.
         */
        private fun putConversion(source: Unit, target: Unit, factor: String, offset: String = "0.00000000000000") {
            val map = CONVERSIONS[source] ?: EnumMap(Unit::class.java)
            map[target] = Conversion(factor, offset)
            CONVERSIONS[source] = map
        }

        /**
         * Lower bound on the significant digits kept in a converted result.
         */
        private const val MIN_PRECISION = 4

        private fun findConversion(source: Unit, target: Unit): Conversion? {
            return CONVERSIONS[source]?.get(target)
        }

        /**
         * Same units return the input untouched, with no rescaling. Otherwise a forward entry
         * multiplies and adds the offset, and a reverse entry subtracts the offset and divides;
         * the division keeps the dividend's scale and rounds half up. A missing entry throws
         * UnsupportedOperationException.
         */
        @JvmStatic
        fun convert(value: BigDecimal, fromUnit: Unit, toUnit: Unit): BigDecimal {
            if (fromUnit == toUnit) {
                return value
            }

            var result: BigDecimal? = null
            var c: Conversion?

            c = findConversion(fromUnit, toUnit)
            if (c != null) {
                result = value * c.factor + c.offset
            } else {
                c = findConversion(toUnit, fromUnit)
                if (c != null) {
                    result = (value - c.offset).divide(c.factor, RoundingMode.HALF_UP)
                }
            }

            if (result != null) {
                // Keeps max(4, min(input precision, factor precision) − 1) significant digits,
                // never a negative scale. Example 20 °C → °F: 20 × 1.8000000000000 +
                // 32.00000000000 = 68.0000000000000 (precision 15, scale 13); min(2, 14) − 1 = 1,
                // max(4, 1) = 4, 4 − 15 + 13 = 2, giving 68.00. In reverse, (68 − 32.00000000000)
                // / 1.8000000000000 = 20.00000000000, which gives 20.00.
                val precision = value.precision()

                return result.setScale(
                        max(
                                0,
                                max(
                                        MIN_PRECISION,
                                        min(precision, c!!.factor.precision()) - 1
                                ) - result.precision() + result.scale()
                        ),
                        RoundingMode.HALF_UP
                )
            }

            throw UnsupportedOperationException(String.format("no unit conversion %s -> %s available", fromUnit.name, toUnit.name))
        }

        /**
         * Temperature pairs carry offsets; e.g. 300 K → °F is 300 × 1.8 − 459.67 = 80.33.
         */
        init {
            // air
            putConversion(M3_PER_HOUR, M3_PER_SECOND, "0.0002777777777777778")
            putConversion(M3_PER_HOUR, M3_PER_MINUTE, "0.016666666666666666")
            putConversion(M3_PER_HOUR, CUBIC_FEET_PER_MINUTE, "0.5885777786915")
            putConversion(M3_PER_HOUR, GALLONS_PER_MINUTE, "4.40286753930247")
            putConversion(M3_PER_HOUR, LITERS_PER_SECOND, "0.2777777777778")
            putConversion(M3_PER_HOUR, LITERS_PER_MINUTE, "16.666666666667")
            putConversion(M3_PER_HOUR, LITERS_PER_HOUR, "1000.000000000000")

            // water flow
            putConversion(GALLONS_PER_MINUTE, M3_PER_SECOND, "0.0000630901964")
            putConversion(GALLONS_PER_MINUTE, M3_PER_MINUTE, "0.003785411784")
            putConversion(GALLONS_PER_MINUTE, M3_PER_HOUR, "0.2271247074")
            putConversion(GALLONS_PER_MINUTE, CUBIC_FEET_PER_MINUTE, "0.13368055419447")
            putConversion(GALLONS_PER_MINUTE, LITERS_PER_SECOND, "0.0630901964")
            putConversion(GALLONS_PER_MINUTE, LITERS_PER_MINUTE, "3.785411784")
            putConversion(GALLONS_PER_MINUTE, LITERS_PER_HOUR, "227.12470704")

            // water
            putConversion(M3_PER_SECOND, M3_PER_MINUTE, "60.000000000000")
            putConversion(M3_PER_SECOND, CUBIC_FEET_PER_MINUTE, "2118.8800032894")
            putConversion(M3_PER_SECOND, LITERS_PER_SECOND, "1000.000000000000")
            putConversion(M3_PER_SECOND, LITERS_PER_MINUTE, "60000.000000000000")
            putConversion(M3_PER_SECOND, LITERS_PER_HOUR, "3600000.000000000000")

            // pressure
            putConversion(PASCAL, INCH_WATER_COLUMN, "0.004014631")
            putConversion(PASCAL, BAR, "0.000010000000")
            putConversion(PASCAL, POUNDS_PER_SQUARE_INCH, "0.000145037738")

            // temperature (absolute)
            putConversion(DEGREE_CELSIUS, KELVIN, "1.000000000000", "273.150000000000")
            putConversion(DEGREE_CELSIUS, DEGREE_FAHRENHEIT, "1.8000000000000", "32.00000000000")
            putConversion(KELVIN, DEGREE_FAHRENHEIT, "1.8000000000000", "-459.670000000000")

            // temperature (differential)
            putConversion(DIFFERENTIAL_CELSIUS, DIFFERENTIAL_KELVIN, "1.000000000000")
            putConversion(DIFFERENTIAL_CELSIUS, DIFFERENTIAL_FAHRENHEIT, "1.8000000000000")
            putConversion(DIFFERENTIAL_KELVIN, DIFFERENTIAL_FAHRENHEIT, "1.8000000000000")

            // power
            putConversion(WATT, KILOWATT, "0.001000000000")
            putConversion(WATT, MEGAWATT, "0.000001000000000")
            putConversion(WATT, TON, "0.000284345137")
            putConversion(WATT, BRITISH_THERMAL_UNIT_PER_HOUR, "3.4121416328045333")
            putConversion(WATT, KILO_BRITISH_THERMAL_UNIT_PER_HOUR, "0.0034121416328045333")

            // energy
            putConversion(JOULE, KILOJOULE, "0.001000000000")
            putConversion(JOULE, MEGAJOULE, "0.000001000000000")
            putConversion(JOULE, GIGAJOULE, "0.000000001000000000")
            putConversion(JOULE, WATT_HOUR, "0.0002777777777777778")
            putConversion(JOULE, KILOWATT_HOUR, "0.0000002777777777777778")
            putConversion(JOULE, MEGAWATT_HOUR, "0.0000000002777777777777778")
            putConversion(JOULE, TON_HOUR, "0.00000007898476002611")
            putConversion(JOULE, BRITISH_THERMAL_UNIT, "0.00094781707774915")
            putConversion(JOULE, KILO_BRITISH_THERMAL_UNIT, "0.00000094781707774915")
        }
    }
}
