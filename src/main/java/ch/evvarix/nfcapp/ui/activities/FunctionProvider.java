/*
 * Adapts a Kotlin no-argument function to a Provider. Each get invokes the function again, so
 * nothing is cached and values may differ between calls.
 */
package ch.evvarix.nfcapp.ui.activities;

import javax.inject.Provider;

import kotlin.jvm.internal.Intrinsics;

public final class FunctionProvider<T> implements Provider<T> {
    private final kotlin.jvm.functions.Function0<T> supplier;

    @Override
    public T get() {
       return  supplier.invoke();
    }

    public FunctionProvider(kotlin.jvm.functions.Function0<? extends T> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.supplier = (kotlin.jvm.functions.Function0<T>) value;
    }
}
