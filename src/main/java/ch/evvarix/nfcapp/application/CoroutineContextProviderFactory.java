package ch.evvarix.nfcapp.application;

/**
 * Dagger factory whose single instance is created lazily by the holder class. Each get call still
 * builds a new, unscoped CoroutineContextProvider.
 */
public final class CoroutineContextProviderFactory implements dagger.internal.Factory<CoroutineContextProvider> {

    /**
     * The JVM initialises this holder on the first getInstance call, which gives thread-safe lazy
     * creation without locks.
     */
    private static final class SingletonHolder {
        private static final CoroutineContextProviderFactory INSTANCE = new CoroutineContextProviderFactory();
    }

    public static CoroutineContextProviderFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public CoroutineContextProvider get() {
        return newInstance();
    }

    public static CoroutineContextProvider newInstance() {
        return new CoroutineContextProvider();
    }
}
