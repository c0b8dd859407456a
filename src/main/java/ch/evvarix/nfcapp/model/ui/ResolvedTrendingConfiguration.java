/*
 * Immutable value holder for a trending view whose parameter names have already been resolved to
 * display parameters. It holds a list of graph rows, a control parameter that may be null together
 * with a set value string for it, the sample count, the sample interval and the control section
 * title. resolveTrending produces it, and after that it is only read. equals, hashCode and
 * toString cover all six fields in the same order, in the style of a Kotlin data class, so two
 * instances built from equal inputs compare equal.
 */
package ch.evvarix.nfcapp.model.ui;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("ALL")
public final class ResolvedTrendingConfiguration {
    /**
     * Stored exactly as the caller passed it, with no copy made, so the list's contents and order
     * remain the caller's.
     */
    private final List<ResolvedDataRowConfiguration> graphDataRows;
    private final DisplayParameter controlParameter;
    private final String controlParameterSetValue;
    private final int numberSamplesShownInGraph;
    private final int sampleInterval;
    private final TranslatedString controlSectionName;


    /**
     * Runtime representation of a [TrendingConfiguration] with resolved parameters.
     *
     * @property graphDataRows resolved rows of the trending graph
     * @property controlParameter resolved control parameter
     * @property numberSamplesShownInGraph number of samples shown in graph
     * @property sampleInterval
     * @property controlSectionName translated name of the section that contains the control parameter
     */
    public ResolvedTrendingConfiguration(
            List<ResolvedDataRowConfiguration> graphDataRows,
            DisplayParameter controlParameter,
            String controlParameterSetValue,
            int numberSamplesShownInGraph,
            int sampleInterval,
            TranslatedString controlSectionName
    ) {
        // Only the row list is checked for null; every other argument may be null, or any int
        // including zero or a negative value.
        Intrinsics.checkNotNullParameter(graphDataRows, "graphDataRows");
        this.graphDataRows = graphDataRows;
        this.controlParameter = controlParameter;
        this.controlParameterSetValue = controlParameterSetValue;
        this.numberSamplesShownInGraph = numberSamplesShownInGraph;
        this.sampleInterval = sampleInterval;
        this.controlSectionName = controlSectionName;
    }

    public final DisplayParameter getControlParameter() {
        return this.controlParameter;
    }

    public final String getControlParameterSetValue() {
        return this.controlParameterSetValue;
    }

    public final TranslatedString getControlSectionName() {
        return this.controlSectionName;
    }

    public final List<ResolvedDataRowConfiguration> getGraphDataRows() {
        return this.graphDataRows;
    }

    public final int getNumberSamplesShownInGraph() {
        return this.numberSamplesShownInGraph;
    }

    /**
     * Fields are compared with null-aware equality, and rows are compared with List.equals, so the
     * same rows in another order make two instances unequal.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ch.evvarix.nfcapp.model.ui.ResolvedTrendingConfiguration) {
                ch.evvarix.nfcapp.model.ui.ResolvedTrendingConfiguration otherConfiguration = (ch.evvarix.nfcapp.model.ui.ResolvedTrendingConfiguration)other;
                if (Intrinsics.areEqual(this.graphDataRows, otherConfiguration.graphDataRows) && Intrinsics.areEqual(this.controlParameter, otherConfiguration.controlParameter) && Intrinsics.areEqual(this.controlParameterSetValue, otherConfiguration.controlParameterSetValue) && this.numberSamplesShownInGraph == otherConfiguration.numberSamplesShownInGraph && this.sampleInterval == otherConfiguration.sampleInterval && Intrinsics.areEqual(this.controlSectionName, otherConfiguration.controlSectionName)) {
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

    public final int getSampleInterval() {
        return this.sampleInterval;
    }

    @Override
    public int hashCode() {
        // Each null field contributes 0 and each step multiplies by 31. Example: an empty row list
        // (hash 1), null control parameter and set value, 10 samples and interval 2 give 31, then
        // 961, then ((961*31+10)*31+2)*31 = 28638823, and a null section name adds 0.
        List<ResolvedDataRowConfiguration> rows = this.graphDataRows;
        int result = (rows != null ? rows.hashCode() : 0) * 31;
        DisplayParameter parameter = this.controlParameter;
        result = (result + (parameter != null ? parameter.hashCode() : 0)) * 31;
        String setValue = this.controlParameterSetValue;
        result = (((result + (setValue != null ? setValue.hashCode() : 0)) * 31 + this.numberSamplesShownInGraph) * 31 + this.sampleInterval) * 31;
        TranslatedString sectionName = this.controlSectionName;
        return result + (sectionName != null ? sectionName.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ResolvedTrendingConfiguration(graphDataRows=" + this.graphDataRows + ", controlParameter=" + this.controlParameter + ", controlParameterSetValue=" + this.controlParameterSetValue + ", numberSamplesShownInGraph=" + this.numberSamplesShownInGraph + ", sampleInterval=" + this.sampleInterval + ", controlSectionName=" + this.controlSectionName + ")";
    }
}
