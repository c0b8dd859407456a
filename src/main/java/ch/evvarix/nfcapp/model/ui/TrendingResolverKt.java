/*
 * Turns a trending configuration, which refers to its parameters by name, into a
 * ResolvedTrendingConfiguration. It looks each name up in a UiProfile's parameter map and copies
 * the remaining fields unchanged.
 */
package ch.evvarix.nfcapp.model.ui;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TrendingResolverKt {

    /**
     * Resolves a [TrendingConfiguration] using a [UiProfile].
     */
    public static final ResolvedTrendingConfiguration resolveTrending(
            UiProfile uiProfile,
            TrendingConfiguration trendingConfiguration
    ) {
        Intrinsics.checkNotNullParameter(uiProfile, "uiProfile");
        Intrinsics.checkNotNullParameter(trendingConfiguration, "trendingConfiguration");
        Iterable graphDataRows = trendingConfiguration.getGraphDataRows();
        // Presized to the row count when the rows form a Collection, and to 10 otherwise. Row
        // order is kept.
        ArrayList<ResolvedDataRowConfiguration> resolvedRows = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(graphDataRows, 10));
        for (DataRowConfiguration row : (Iterable<DataRowConfiguration>) graphDataRows) {
            // Names missing from the profile resolve to null rather than failing. Resolved rows
            // and the control parameter may therefore hold nulls, which callers must allow for.
            resolvedRows.add(new ResolvedDataRowConfiguration(uiProfile.getParameter(row.getValueParameter()),
                    uiProfile.getParameter(row.getAxisMinParameter()),
                    uiProfile.getParameter(row.getAxisMaxParameter()), row.getInterpolatedLine()));
        }
        DisplayParameter controlParameter = uiProfile.getParameter(trendingConfiguration.getControlParameter());
        String controlParameterSetValue = trendingConfiguration.getControlParameterSetValue();
        int numberSamplesShownInGraph = trendingConfiguration.getNumberSamplesShownInGraph();
        int sampleInterval = trendingConfiguration.getSampleInterval();
        TranslatedString controlSectionName = trendingConfiguration.getControlSectionName();
        return new ResolvedTrendingConfiguration(resolvedRows, controlParameter, controlParameterSetValue,
                numberSamplesShownInGraph, sampleInterval, controlSectionName);
    }
}
