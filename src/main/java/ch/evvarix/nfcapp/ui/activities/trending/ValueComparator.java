/*
 * Orders the zipped plot entries in TrendingGraph by normalized height, ascending.
 */
package ch.evvarix.nfcapp.ui.activities.trending;

import java.util.Comparator;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

/**
 * Orders the plotted entries by their normalized value.
 */
public final class ValueComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        // Each element must be a Pair whose first component is a Pair with a Float second; other
        // shapes throw ClassCastException, and compareValues sorts a null height before any
        // number.
        return ComparisonsKt.compareValues((Float) ((Pair) ((Pair) first).component1()).getSecond(), (Float) ((Pair) ((Pair) second).component1()).getSecond());
    }
}
