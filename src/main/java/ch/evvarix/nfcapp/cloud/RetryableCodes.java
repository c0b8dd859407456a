/*
 * Singleton exposing one fixed set of four HTTP status codes, built when the class loads. For
 * example, getRetryCodes().contains(429) is true and contains(500) is false.
 */
package ch.evvarix.nfcapp.cloud;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Set of the HTTP status codes 409, 423, 429 and 503.
 */
public final class RetryableCodes {
    private static final Set<Integer> RETRY_CODES;

    public static final RetryableCodes INSTANCE = new RetryableCodes();

    private RetryableCodes() {
    }

    public final Set<Integer> getRetryCodes() {
        return RETRY_CODES;
    }

    static {
        Set<Integer> codes;
        codes = SetsKt.setOf(new Integer[]{409, 423, 429, 503});
        RETRY_CODES = codes;
    }
}
