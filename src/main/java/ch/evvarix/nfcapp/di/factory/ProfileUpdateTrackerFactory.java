/*
 * Supplies a ProfileUpdateTracker by resolving a Context, a SafTools and a ProfileSettings from
 * three providers and passing them to AppModule.provideValidatedProfiles. get() does the fetching,
 * and the static helper makes the module call and rejects null. The factory keeps only the module
 * and the providers, so each get() repeats the whole chain.
 */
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
public final class ProfileUpdateTrackerFactory implements Factory<ProfileUpdateTracker> {
    private final AppModule module;

    private final Provider<Context> contextProvider;

    private final Provider<SafTools> safToolsProvider;

    private final Provider<ProfileSettings> profileSettingsProvider;

    /**
     * The constructor and create take the providers in the same order as the module method's
     * arguments: context, SafTools, then settings. All three have distinct types, so a mix-up
     * fails to compile.
     */
    public ProfileUpdateTrackerFactory(AppModule module, Provider<Context> contextProvider,
            Provider<SafTools> safToolsProvider, Provider<ProfileSettings> profileSettingsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.safToolsProvider = safToolsProvider;
        this.profileSettingsProvider = profileSettingsProvider;
    }

    public static ProfileUpdateTrackerFactory create(AppModule module, Provider<Context> contextProvider,
            Provider<SafTools> safToolsProvider, Provider<ProfileSettings> profileSettingsProvider) {
        return new ProfileUpdateTrackerFactory(module, contextProvider, safToolsProvider, profileSettingsProvider);
    }

    /**
     * Takes resolved values rather than providers, so callers can bypass the factory's providers
     * entirely.
     */
    public static ProfileUpdateTracker provideProfileManager(AppModule module, Context context,
            SafTools safTools, ProfileSettings profileSettings) {
        // Throws NullPointerException if the module returns null.
        return Preconditions.checkNotNull(module.provideValidatedProfiles(context, safTools, profileSettings), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ProfileUpdateTracker get() {
        // Context, SafTools and ProfileSettings are fetched in that order on every get(); no
        // result is kept.
        return provideProfileManager(module, contextProvider.get(), safToolsProvider.get(), profileSettingsProvider.get());
    }
}
