/*
 * Provider that chooses among several delegate providers by the current value of an enum state.
 * The constructor maps each enum constant to a provider and checks that the mapping is complete.
 * get then asks the state provider for the state and returns the value of the matching delegate.
 */
package ch.evvarix.nfcapp.ui.activities;

import javax.inject.Provider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;

public final class EnumStateProvider<S extends Enum<S>, T> implements Provider<T> {
    private final Map<S, Provider<T>> providers;
    private final StateProvider<S> stateProvider;

    public EnumStateProvider(StateProvider<? extends S> stateProvider, Pair<? extends S, ? extends Provider<T>>... valueProviders) {
        Intrinsics.checkNotNullParameter(stateProvider, "stateProvider");
        Intrinsics.checkNotNullParameter(valueProviders, "valueProviders");
        this.stateProvider = (StateProvider<S>) (StateProvider) stateProvider;
        // Pairs become a map, so a later pair with the same constant replaces an earlier one. Such
        // duplicates still pass the coverage check below as long as every constant appears.
        this.providers = (Map<S, Provider<T>>) (Map) kotlin.collections.MapsKt.toMap(valueProviders);
        boolean isEmpty;
        // An empty vararg throws right away, before any enum class can be read from a first pair.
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
            // The enum class comes from the first pair's key. If that constant has its own body,
            // its class is a subclass with no enum constants, the result is null and the check
            // fails. For an enum with three constants, keys covering only two give unequal sets
            // and throw.
            Enum[] enumConstants = (Enum[]) valueProviders[0].getFirst().getClass().getEnumConstants();
            if (enumConstants != null
                    && Intrinsics.areEqual(new HashSet<>(CollectionsKt.listOf((Enum[]) Arrays.copyOf(enumConstants, enumConstants.length))), this.providers.keySet())) {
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
        // After a successful construction every constant has a provider. A null state finds no
        // entry, though, and the check below throws.
        Provider<T> provider = providers.get(stateProvider.getState());
        Intrinsics.checkNotNull(provider);
        return provider.get();
    }
}
