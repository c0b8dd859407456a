/*
 * Static helpers over a RequestPolicy. Only hasRetryLimit() reads the policy, returning true
 * unless its priority is -1; the others return fixed values.
 */
package ch.evvarix.nfcapp.cloud;

import java.util.Comparator;

public final class RequestPolicies {

    public static Comparator timestampComparator(RequestPolicy policy) {
        return TimestampComparator.instance;
    }

    public static boolean isDeferred(RequestPolicy policy) {
        return false;
    }

    public static boolean hasRetryLimit(RequestPolicy policy) {
        return policy.getPriority() != -1;
    }

    public static boolean isSuppressed(RequestPolicy policy) {
        return false;
    }

}
