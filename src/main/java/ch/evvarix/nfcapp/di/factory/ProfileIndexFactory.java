/*
 * Supplies a DataProfileAccessHelper on each get() by calling AppModule.provideProfileIndex
 * through a static helper that rejects null; no input providers and no cached state are involved.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.profile.DataProfileAccessHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides DataProfileAccessHelper from AppModule.provideProfileIndex, with no further
 * dependencies.
 */
public final class ProfileIndexFactory implements Factory<DataProfileAccessHelper> {
    private final AppModule module;

    public ProfileIndexFactory(AppModule module) {
        this.module = module;
    }

    public static ProfileIndexFactory create(AppModule module) {
        return new ProfileIndexFactory(module);
    }

    /**
     * Static, so it can be called with a module and no factory; get() just passes the stored
     * module here.
     */
    public static DataProfileAccessHelper provideProfileIndex(AppModule module) {
        // A null from the module throws NullPointerException.
        return Preconditions.checkNotNull(module.provideProfileIndex(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DataProfileAccessHelper get() {
        return provideProfileIndex(module);
    }
}
