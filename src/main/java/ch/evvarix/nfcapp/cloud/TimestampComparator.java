/*
 * Orders cloud requests by ascending timestamp. The shared raw instance serves every request type.
 */
package ch.evvarix.nfcapp.cloud;

import java.util.Comparator;

final class TimestampComparator<T extends CloudRequest> implements Comparator<T> {
    public static final TimestampComparator instance = new TimestampComparator();

    @Override
    public final int compare(T o1, T o2) {
        long firstTimestamp = o1.getTimestamp();
        long secondTimestamp = o2.getTimestamp();
        // Compares rather than subtracting, so large long values cannot overflow; for example, 5
        // against 9 gives -1.
        if (firstTimestamp < secondTimestamp) {
            return -1;
        } else {
            return firstTimestamp == secondTimestamp ? 0 : 1;
        }
    }
}
