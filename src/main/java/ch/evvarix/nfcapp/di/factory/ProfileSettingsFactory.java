/*
 * Supplies ProfileSettings built from ApplicationPreferences. get resolves the preferences from
 * its Provider and passes them to the static provideProfileSettings, which forwards them to
 * AppModule.provideProfileCatalog and throws NullPointerException if that returns null.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.profile.ProfileSettings;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProfileSettingsFactory implements Factory<ProfileSettings> {
    private final AppModule module;

    private final Provider<ApplicationPreferences> preferencesProvider;

    public ProfileSettingsFactory(AppModule module,
            Provider<ApplicationPreferences> preferencesProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
    }

    public static ProfileSettingsFactory create(AppModule module,
            Provider<ApplicationPreferences> preferencesProvider) {
        return new ProfileSettingsFactory(module, preferencesProvider);
    }

    /**
     * The module method called here is provideProfileCatalog, not a method named after
     * ProfileSettings. Renaming either side must keep this call matching. The preferences argument
     * itself is not checked.
     */
    public static ProfileSettings provideProfileSettings(AppModule module,
            ApplicationPreferences preferences) {
        return Preconditions.checkNotNull(module.provideProfileCatalog(preferences), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ProfileSettings get() {
        return provideProfileSettings(module, preferencesProvider.get());
    }
}
