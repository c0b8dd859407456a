package ch.evvarix.nfcapp.ui.activities;

import e.b.a;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import kotlin.g0.q;
import kotlin.k0.e.l;
import kotlin.r;

/**
 * Chooses a value provider by the current enum state, and every constant must have exactly one.
 */
public final class EnumStateProvider<S extends Enum<S>, T> implements a<T> {
    private final Map<S, a<T>> providers;
    private final StateProvider<S> stateProvider;

    public EnumStateProvider(StateProvider<? extends S> stateProvider, r<? extends S, ? extends a<T>>... valueProviders) {
        l.e(stateProvider, "stateProvider");
        l.e(valueProviders, "valueProviders");
        this.stateProvider = (StateProvider<S>) (StateProvider) stateProvider;
        this.providers = (Map<S, a<T>>) (Map) kotlin.g0.p0.r(valueProviders);
        boolean isEmpty;
        // An empty provider list is rejected with IllegalArgumentException.
        if (valueProviders.length == 0) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }

        boolean hasProviders = isEmpty ^ true;
        String message;
        boolean covered;
        if (!hasProviders) {
            message = "Provides mus be defined.".toString();
            throw new IllegalArgumentException(message);
        } else {
            // The key set must equal all constants of the first key's class. For example, a
            // three-constant enum needs exactly three keys. A constant with its own body has a
            // non-enum class, so getEnumConstants gives null and construction fails.
            Enum[] enumConstants = (Enum[]) valueProviders[0].c().getClass().getEnumConstants();
            if (enumConstants != null
                    && l.a(new HashSet<>(q.k((Enum[]) Arrays.copyOf(enumConstants, enumConstants.length))), this.providers.keySet())) {
                covered = true;
            } else {
                covered = false;
            }

            if (!covered) {
                message = "All enum constants need to be covered by providers. ".toString();
                throw new IllegalArgumentException(message);
            }
        }
    }

    @Override
    public T get() {
        a<T> provider = providers.get(stateProvider.getState());
        l.c(provider);
        return provider.get();
    }
}
