package ch.evvarix.nfcapp.ui.activities;

import kotlin.k0.d.a;
import kotlin.k0.e.l;

/**
 * Runnable that invokes the given function.
 */
final class InvokeRunnable implements Runnable {
    private final a function;

    InvokeRunnable(a function) {
        this.function = function;
    }

    /**
     * The function's result is dropped, since run() returns nothing.
     */
    @Override
    public final void run() {
        Object o = this.function.b();
        l.d(o, "invoke(...)");
    }
}
