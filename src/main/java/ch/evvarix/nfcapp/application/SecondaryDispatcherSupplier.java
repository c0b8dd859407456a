package ch.evvarix.nfcapp.application;

import kotlinx.coroutines.t0;
import kotlinx.coroutines.y;

/**
 * Holds no state; the shared INSTANCE returns the secondary dispatcher on each call.
 */
final class SecondaryDispatcherSupplier extends kotlin.k0.e.n<y> implements kotlin.k0.d.a<y> {
    public static final SecondaryDispatcherSupplier INSTANCE = new SecondaryDispatcherSupplier();

    SecondaryDispatcherSupplier() {
        super(0);
    }

    @Override
    public final y b() {
        return t0.b();
    }
}
