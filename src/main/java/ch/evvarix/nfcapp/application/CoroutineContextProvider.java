package ch.evvarix.nfcapp.application;

public class CoroutineContextProvider {
    /**
     * The primary value comes from PrimaryDispatcherSupplier and the secondary from
     * SecondaryDispatcherSupplier; the getters cast what is held.
     */
    private final kotlin.j primaryContextHolder = kotlin.l.b(PrimaryDispatcherSupplier.INSTANCE);
    private final kotlin.j secondaryContextHolder = kotlin.l.b(SecondaryDispatcherSupplier.INSTANCE);

    public kotlin.i0.g_2 getSecondaryContext() {
        return (kotlin.i0.g_2) this.secondaryContextHolder.getValue();
    }

    public kotlin.i0.g_2 getPrimaryContext() {
        return (kotlin.i0.g_2) this.primaryContextHolder.getValue();
    }
}
