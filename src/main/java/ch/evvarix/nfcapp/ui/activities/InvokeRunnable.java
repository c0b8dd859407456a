/*
 * Runs a Kotlin function as a Runnable and discards its result.
 */
package ch.evvarix.nfcapp.ui.activities;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable that invokes the given function.
 */
final class InvokeRunnable implements Runnable {
    private final Function0 function;

    InvokeRunnable(Function0 function) {
        this.function = function;
    }

    @Override
    public final void run() {
        Object o = this.function.invoke();
        // A null result from the function throws here, so the function must return a value.
        Intrinsics.checkNotNullExpressionValue(o, "invoke(...)");
    }
}
