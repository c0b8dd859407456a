package ch.evvarix.nfcapp.application;

/**
 * Hands out two coroutine contexts, each created lazily on first access. The primary context is
 * the main dispatcher and the secondary context is the IO dispatcher.
 */
public class CoroutineContextProvider {
    /**
     * Kotlin's lazy uses synchronized initialisation by default, so concurrent first calls share
     * one value.
     */
    private final kotlin.Lazy primaryContextHolder = kotlin.LazyKt.lazy(PrimaryDispatcherSupplier.INSTANCE);
    private final kotlin.Lazy secondaryContextHolder = kotlin.LazyKt.lazy(SecondaryDispatcherSupplier.INSTANCE);

    public kotlin.coroutines.CoroutineContext getSecondaryContext() {
        return (kotlin.coroutines.CoroutineContext) this.secondaryContextHolder.getValue();
    }

    public kotlin.coroutines.CoroutineContext getPrimaryContext() {
        return (kotlin.coroutines.CoroutineContext) this.primaryContextHolder.getValue();
    }
}
