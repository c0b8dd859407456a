/*
 * A zero-argument function that returns the IO coroutine dispatcher. It is shared as a single
 * INSTANCE and passed to Kotlin's lazy to create the secondary context.
 */
package ch.evvarix.nfcapp.application;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;

final class SecondaryDispatcherSupplier extends kotlin.jvm.internal.Lambda<CoroutineDispatcher> implements kotlin.jvm.functions.Function0<CoroutineDispatcher> {
    public static final SecondaryDispatcherSupplier INSTANCE = new SecondaryDispatcherSupplier();

    SecondaryDispatcherSupplier() {
        // Arity 0 tells the Kotlin lambda base class that this function takes no arguments.
        super(0);
    }

    @Override
    public final CoroutineDispatcher invoke() {
        return Dispatchers.getIO();
    }
}
