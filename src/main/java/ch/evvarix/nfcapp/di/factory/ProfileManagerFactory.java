package ch.evvarix.nfcapp.di.factory;

import android.content.Context;

import ch.evvarix.nfcapp.profile.ProfileSettings;
import ch.evvarix.nfcapp.profile.ProfileUpdateTracker;
import ch.ergon.android.util.saf.SafTools;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides ProfileUpdateTracker from a Context, SafTools and ProfileSettings through
 * AppModule.provideValidatedProfiles.
 */
public final class ProfileManagerFactory implements Factory<ProfileUpdateTracker> {
    private final AppModule module;

    private final Provider<Context> contextProvider;

    private final Provider<SafTools> safToolsProvider;

    /**
     * Supplies ProfileSettings, whatever the field name suggests.
     */
    private final Provider<ProfileSettings> profileSourceProvider;

    public ProfileManagerFactory(AppModule module, Provider<Context> contextProvider,
            Provider<SafTools> safToolsProvider, Provider<ProfileSettings> profileSourceProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.safToolsProvider = safToolsProvider;
        this.profileSourceProvider = profileSourceProvider;
    }

    public static ProfileManagerFactory create(AppModule module, Provider<Context> contextProvider,
            Provider<SafTools> safToolsProvider, Provider<ProfileSettings> profileSourceProvider) {
        return new ProfileManagerFactory(module, contextProvider, safToolsProvider, profileSourceProvider);
    }

    public static ProfileUpdateTracker provideProfileManager(AppModule module, Context context,
            SafTools safTools, ProfileSettings profileSettings) {
        // Throws NullPointerException if the module returns null.
        return Preconditions.checkNotNull(module.provideValidatedProfiles(context, safTools, profileSettings), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ProfileUpdateTracker get() {
        // Context, SafTools and ProfileSettings are fetched in that order on every get(); no
        // result is kept.
        return provideProfileManager(module, contextProvider.get(), safToolsProvider.get(), profileSourceProvider.get());
    }
}
