package ch.evvarix.nfcapp.model.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runtime representation of a [DataRowConfiguration] with resolved parameters.
 *
 * @property valueParameter value parameter for the series
 * @property axisMinParameter parameter for min axis value
 * @property axisMaxParameter parameter for max axis value
 * @property interpolatedLine true if the curve shall be rendered interpolated
 */
public final class ResolvedDataRowConfiguration {
    /**
     * Any of these may be null when the profile has no parameter of the configured name.
     */
    private final DisplayParameter valueParameter;
    private final DisplayParameter axisMinParameter;
    private final DisplayParameter axisMaxParameter;
    private final boolean interpolatedLine;


    /**
     * Runtime representation of a [DataRowConfiguration] with resolved parameters.
     *
     * @property valueParameter value parameter for the series
     * @property axisMinParameter parameter for min axis value
     * @property axisMaxParameter parameter for max axis value
     * @property interpolatedLine true if the curve shall be rendered interpolated
     */
    public ResolvedDataRowConfiguration(
            DisplayParameter valueParameter,
            DisplayParameter axisMinParameter,
            DisplayParameter axisMaxParameter,
            boolean interpolatedLine
    ) {
        this.valueParameter = valueParameter;
        this.axisMinParameter = axisMinParameter;
        this.axisMaxParameter = axisMaxParameter;
        this.interpolatedLine = interpolatedLine;
    }

    public final DisplayParameter getAxisMaxParameter() {
        return this.axisMaxParameter;
    }

    public final DisplayParameter getAxisMinParameter() {
        return this.axisMinParameter;
    }

    public final boolean isInterpolatedLine() {
        return this.interpolatedLine;
    }

    public final DisplayParameter getValueParameter() {
        return this.valueParameter;
    }

    @Override
    public boolean equals(Object other) {
        // Equal to itself, or to another instance whose four fields match; null fields compare
        // null-safely.
        if (this != other) {
            if (other instanceof ch.evvarix.nfcapp.model.ui.ResolvedDataRowConfiguration) {
                ch.evvarix.nfcapp.model.ui.ResolvedDataRowConfiguration otherConfiguration = (ch.evvarix.nfcapp.model.ui.ResolvedDataRowConfiguration)other;
                if (Intrinsics.areEqual(this.valueParameter, otherConfiguration.valueParameter) && Intrinsics.areEqual(this.axisMinParameter, otherConfiguration.axisMinParameter) && Intrinsics.areEqual(this.axisMaxParameter, otherConfiguration.axisMaxParameter) && this.interpolatedLine == otherConfiguration.interpolatedLine) {
                    return true;
                }

                return false;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields in order with factor 31, nulls as 0, boolean as 1 or 0. All null with
        // interpolatedLine true gives 1.
        DisplayParameter parameter = this.valueParameter;
        int result = (parameter != null ? parameter.hashCode() : 0) * 31;
        parameter = this.axisMinParameter;
        result = (result + (parameter != null ? parameter.hashCode() : 0)) * 31;
        parameter = this.axisMaxParameter;
        result = (result + (parameter != null ? parameter.hashCode() : 0)) * 31;
        return result + (this.interpolatedLine ? 1 : 0);
    }

    @Override
    public String toString() {
        // Field order matches the constructor.
        return "ResolvedDataRowConfiguration(valueParameter=" + this.valueParameter + ", axisMinParameter=" + this.axisMinParameter + ", axisMaxParameter=" + this.axisMaxParameter + ", interpolatedLine=" + this.interpolatedLine + ")";
    }
}
