/*
 * A zero-argument function that returns the main coroutine dispatcher. It is shared as a single
 * INSTANCE and passed to Kotlin's lazy to create the primary context.
 */
package ch.evvarix.nfcapp.application;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

final class PrimaryDispatcherSupplier extends kotlin.jvm.internal.Lambda<MainCoroutineDispatcher> implements kotlin.jvm.functions.Function0<MainCoroutineDispatcher> {
    public static final PrimaryDispatcherSupplier INSTANCE = new PrimaryDispatcherSupplier();

    PrimaryDispatcherSupplier() {
        // Arity 0 tells the Kotlin lambda base class that this function takes no arguments.
        super(0);
    }

    @Override
    public final MainCoroutineDispatcher invoke() {
        return Dispatchers.getMain();
    }
}
