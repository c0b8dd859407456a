/*
 * Describes how one kind of cloud request is filtered, excluded, ordered, prioritized, batched and
 * grouped, turned into an upload entry, handled and retried. Defaults carries no state; DEFAULTS
 * is its only instance.
 */
package ch.evvarix.nfcapp.cloud;

import com.google.common.base.Predicate;

import java.util.Comparator;
import java.util.List;

public interface RequestPolicy<T extends CloudRequest> {

    final class Defaults {

        static final Defaults INSTANCE = new Defaults();

        private Defaults() {
        }

    }

    RequestPolicy.Defaults DEFAULTS = Defaults.INSTANCE;

    Predicate<T> filter();
    Comparator<T> sortOrder();
    boolean isReversed();
    Class<T> getRequestType();
    int getPriority();
    boolean isBatchable();
    List<List<CloudRequest>> group(List<? extends CloudRequest> requests);
    UploadResult createRequestEntry(T request);
    RequestHandler<?> getHandler();
    boolean isRetryable();
    Predicate<T> getExclusion();

}
