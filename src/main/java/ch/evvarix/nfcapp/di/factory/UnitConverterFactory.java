/*
 * Supplies a UnitConverter by fetching ApplicationPreferences from its provider and passing them
 * to AppModule.provideProfilePreferences. get() resolves the preferences, and the static helper
 * makes the module call and rejects null. No result is kept, so any sharing depends on the
 * provider and the module.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.profile.UnitConverter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a UnitConverter from ApplicationPreferences through AppModule.provideProfilePreferences.
 */
public final class UnitConverterFactory implements Factory<UnitConverter> {
    private final AppModule module;

    private final Provider<ApplicationPreferences> preferencesProvider;

    public UnitConverterFactory(AppModule module, Provider<ApplicationPreferences> preferencesProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
    }

    public static UnitConverterFactory create(AppModule module,
            Provider<ApplicationPreferences> preferencesProvider) {
        return new UnitConverterFactory(module, preferencesProvider);
    }

    /**
     * Accepts preferences that are already resolved, so it can be used without a provider; the
     * module method it reaches is provideProfilePreferences.
     */
    public static UnitConverter provideProfileStore(AppModule module,
            ApplicationPreferences preferences) {
        // A null from the module throws NullPointerException.
        return Preconditions.checkNotNull(module.provideProfilePreferences(preferences), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public UnitConverter get() {
        // The preferences provider is queried on every get().
        return provideProfileStore(module, preferencesProvider.get());
    }
}
