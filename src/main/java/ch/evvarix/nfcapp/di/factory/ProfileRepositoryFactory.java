package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.profile.UnitDisplayConverter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides DisplayParameterTranslator by handing a UnitDisplayConverter to
 * AppModule.provideProfileSource. The class and field names do not match these types.
 */
public final class ProfileRepositoryFactory implements Factory<DisplayParameterTranslator> {
    private final AppModule module;

    private final Provider<UnitDisplayConverter> profileStoreProvider;

    public ProfileRepositoryFactory(AppModule module,
            Provider<UnitDisplayConverter> profileStoreProvider) {
        this.module = module;
        this.profileStoreProvider = profileStoreProvider;
    }

    public static ProfileRepositoryFactory create(AppModule module,
            Provider<UnitDisplayConverter> profileStoreProvider) {
        return new ProfileRepositoryFactory(module, profileStoreProvider);
    }

    public static DisplayParameterTranslator provideProfileRepository(AppModule module,
            UnitDisplayConverter profileStore) {
        // Null from the module throws NullPointerException with the fixed message.
        return Preconditions.checkNotNull(module.provideProfileSource(profileStore), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DisplayParameterTranslator get() {
        // The converter provider is queried on every get(), and nothing is cached here.
        return provideProfileRepository(module, profileStoreProvider.get());
    }
}
