package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.profile.DataProfileAccessHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides DataProfileAccessHelper from AppModule.provideProfileIndex, with no further
 * dependencies.
 */
public final class ProfileSourceFactory2 implements Factory<DataProfileAccessHelper> {
    private final AppModule module;

    public ProfileSourceFactory2(AppModule module) {
        this.module = module;
    }

    public static ProfileSourceFactory2 create(AppModule module) {
        return new ProfileSourceFactory2(module);
    }

    public static DataProfileAccessHelper provideProfileSource(AppModule module) {
        // A null from the module throws NullPointerException.
        return Preconditions.checkNotNull(module.provideProfileIndex(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DataProfileAccessHelper get() {
        return provideProfileSource(module);
    }
}
