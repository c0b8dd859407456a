/*
 * Orders cloud requests by ascending timestamp. compareValues puts null timestamps first, and any
 * element that is not a CloudRequest fails the cast.
 */
package ch.evvarix.nfcapp.clouddb;

import ch.evvarix.nfcapp.cloud.CloudRequest;

import java.util.Comparator;

public final class TimestampComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((CloudRequest) a).getTimestamp(), ((CloudRequest) b).getTimestamp());
    }
}
