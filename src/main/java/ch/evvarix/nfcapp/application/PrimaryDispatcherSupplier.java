package ch.evvarix.nfcapp.application;

import kotlinx.coroutines.r1;
import kotlinx.coroutines.t0;

/**
 * Holds no state; the shared INSTANCE returns the primary dispatcher on each call.
 */
final class PrimaryDispatcherSupplier extends kotlin.k0.e.n<r1> implements kotlin.k0.d.a<r1> {
    public static final PrimaryDispatcherSupplier INSTANCE = new PrimaryDispatcherSupplier();

    PrimaryDispatcherSupplier() {
        super(0);
    }

    @Override
    public final r1 b() {
        return t0.c();
    }
}
