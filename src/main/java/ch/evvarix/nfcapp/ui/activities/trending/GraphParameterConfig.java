/*
 * Immutable value object describing one plotted parameter: its title, the value range that
 * TrendingGraph scales to its chart height, the number of decimals and the unit for the value
 * label, and whether the series is interpolated. equals and hashCode both use all six fields, so
 * equal configs act as the same key in TrendingGraph's series map.
 */
package ch.evvarix.nfcapp.ui.activities.trending;

import kotlin.jvm.internal.Intrinsics;

public final class GraphParameterConfig {
    private final String title;
    /**
     * TrendingGraph scales values by 100 / (maxValue - minValue), so minValue maps to height 0 and
     * maxValue to height 100.
     */
    private final int minValue;
    private final int maxValue;
    /**
     * Used as the BigDecimal scale with HALF_UP rounding when the value label is formatted.
     */
    private final int decimalDigits;
    private final String unit;
    /**
     * Handed to the TrendSeries created for this parameter.
     */
    private final boolean isInterpolated;

    public GraphParameterConfig(String title, int minValue, int maxValue, int decimalDigits, String unit, boolean isInterpolated) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(unit, "unit");
        this.title = title;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.decimalDigits = decimalDigits;
        this.unit = unit;
        this.isInterpolated = isInterpolated;
    }

    public final int getDecimalDigits() {
        return this.decimalDigits;
    }

    public final int getMaxValue() {
        return this.maxValue;
    }

    public final int getMinValue() {
        return this.minValue;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getUnit() {
        return this.unit;
    }

    @Override
    public boolean equals(Object o) {
        // The identity check returns true at once; otherwise the object must be a
        // GraphParameterConfig with all six fields equal.
        if (this != o) {
            if (o instanceof GraphParameterConfig) {
                GraphParameterConfig other = (GraphParameterConfig)o;
                if (Intrinsics.areEqual(this.title, other.title) && this.minValue == other.minValue && this.maxValue == other.maxValue && this.decimalDigits == other.decimalDigits && Intrinsics.areEqual(this.unit, other.unit) && this.isInterpolated == other.isInterpolated) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public final boolean isInterpolated() {
        return this.isInterpolated;
    }

    @Override
    public int hashCode() {
        // Combines the six fields with the usual multiplier 31, treating a null string as hash 0
        // and the flag as 1 or 0, so equal configs always hash alike.
        String text = this.title;
        int unitHash = 0;
        int titleHash;
        if (text != null) {
            titleHash = text.hashCode();
        } else {
            titleHash = 0;
        }

        int min = this.minValue;
        int max = this.maxValue;
        int digits = this.decimalDigits;
        text = this.unit;
        if (text != null) {
            unitHash = text.hashCode();
        }

        byte interpolated = this.isInterpolated ? (byte)1 : 0;
        if (interpolated != 0) {
            interpolated = 1;
        }

        return ((((titleHash * 31 + min) * 31 + max) * 31 + digits) * 31 + unitHash) * 31 + interpolated;
    }

    @Override
    public String toString() {
        return "GraphParameterConfig(title=" + this.title + ", minValue=" + this.minValue + ", maxValue=" + this.maxValue + ", decimalDigits=" + this.decimalDigits + ", unit=" + this.unit + ", isInterpolated=" + this.isInterpolated + ")";
    }
}
