package ch.evvarix.nfcapp.ui.activities;

import e.b.a;

import kotlin.k0.e.l;

public final class FunctionProvider<T> implements a<T> {
    private final kotlin.k0.d.a<T> supplier;

    /**
     * Invokes the supplier on every call, and nothing is cached.
     */
    @Override
    public T get() {
       return  supplier.b();
    }

    public FunctionProvider(kotlin.k0.d.a<? extends T> value) {
        l.e(value, "value");
        this.supplier = (kotlin.k0.d.a<T>) value;
    }
}
