/*
 * Builds DeviceProfileLoader for injection. The constructor and create only store the module and
 * eight providers. get() pulls one value from each provider and passes them to the static helper,
 * which calls the module and throws NullPointerException on a null result. No loader is kept
 * between calls, so any reuse of one instance depends on how the component scopes this binding.
 */
package ch.evvarix.nfcapp.di.factory;

import android.content.Context;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.profile.ProfileDescriptorProvider;
import ch.evvarix.nfcapp.profile.ProfileLoader;
import ch.evvarix.nfcapp.profile.ProfileUpdateTracker;
import ch.evvarix.nfcapp.profile.UiProfileReader;
import ch.evvarix.nfcapp.profile.validation.ProfileValidationService;
import ch.ergon.android.util.saf.SafTools;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides DeviceProfileLoader by passing eight dependencies to AppModule.provideProfileStore.
 * Field names follow a different scheme from their types, so match by type when editing.
 */
public final class DeviceProfileLoaderFactory implements Factory<DeviceProfileLoader> {
    /**
     * The module does the actual construction; this factory only gathers its inputs.
     */
    private final AppModule module;

    private final Provider<Context> contextProvider;

    private final Provider<UiProfileReader> uiProfileReaderProvider;

    private final Provider<ProfileValidationService> profileValidatorProvider;

    /**
     * profileProvider supplies ProfileLoader, profileManagerProvider supplies
     * ProfileUpdateTracker, and profileSettingsProvider supplies ProfileDescriptorProvider.
     */
    private final Provider<ProfileLoader> profileProvider;

    /**
     * The same ApplicationPreferences type also feeds DeviceCapabilitiesFactory and
     * CloudReportServiceFactory; whether they receive one shared instance depends on the
     * component's binding.
     */
    private final Provider<ApplicationPreferences> preferencesProvider;

    private final Provider<ProfileUpdateTracker> profileManagerProvider;

    private final Provider<ProfileDescriptorProvider> profileSettingsProvider;

    /**
     * safToolsProvider is the last provider queried in get(), so an exception from any earlier
     * provider means it is never called.
     */
    private final Provider<SafTools> safToolsProvider;

    /**
     * No provider is called here, so a null provider argument is stored without complaint and only
     * fails with NullPointerException when get() dereferences it.
     */
    public DeviceProfileLoaderFactory(AppModule module, Provider<Context> contextProvider,
            Provider<UiProfileReader> uiProfileReaderProvider,
            Provider<ProfileValidationService> profileValidatorProvider,
            Provider<ProfileLoader> profileProvider, Provider<ApplicationPreferences> preferencesProvider,
            Provider<ProfileUpdateTracker> profileManagerProvider,
            Provider<ProfileDescriptorProvider> profileSettingsProvider,
            Provider<SafTools> safToolsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.uiProfileReaderProvider = uiProfileReaderProvider;
        this.profileValidatorProvider = profileValidatorProvider;
        this.profileProvider = profileProvider;
        this.preferencesProvider = preferencesProvider;
        this.profileManagerProvider = profileManagerProvider;
        this.profileSettingsProvider = profileSettingsProvider;
        this.safToolsProvider = safToolsProvider;
    }

    /**
     * Takes the same nine arguments in the same order as the constructor and adds nothing else, so
     * the two stay interchangeable.
     */
    public static DeviceProfileLoaderFactory create(AppModule module, Provider<Context> contextProvider,
            Provider<UiProfileReader> uiProfileReaderProvider,
            Provider<ProfileValidationService> profileValidatorProvider,
            Provider<ProfileLoader> profileProvider, Provider<ApplicationPreferences> preferencesProvider,
            Provider<ProfileUpdateTracker> profileManagerProvider,
            Provider<ProfileDescriptorProvider> profileSettingsProvider,
            Provider<SafTools> safToolsProvider) {
        // Arguments are forwarded by position. Each provider has a distinct type parameter, so the
        // compiler still catches a swap between any two of them.
        return new DeviceProfileLoaderFactory(module, contextProvider, uiProfileReaderProvider, profileValidatorProvider, profileProvider, preferencesProvider, profileManagerProvider, profileSettingsProvider, safToolsProvider);
    }

    public static DeviceProfileLoader provideProfileReader(AppModule module, Context context,
            UiProfileReader uiProfileReader,
            ProfileValidationService profileValidator, ProfileLoader profile,
            ApplicationPreferences preferences, ProfileUpdateTracker profileManager,
            ProfileDescriptorProvider profileSettings, SafTools safTools) {
        // All eight argument types are distinct, so a misordered call fails to compile. A null
        // from provideProfileStore throws NullPointerException.
        return Preconditions.checkNotNull(module.provideProfileStore(context, uiProfileReader, profileValidator, profile, preferences, profileManager, profileSettings, safTools), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Lookups run as context, UI profile reader, validator, profile loader, preferences, update
     * tracker, descriptor provider, then SafTools. An exception from one leaves the later
     * providers uncalled and the module not invoked.
     */
    @Override
    public DeviceProfileLoader get() {
        // The providers are invoked left to right on every get(). Nothing is cached, so repeated
        // calls repeat all eight lookups.
        return provideProfileReader(module, contextProvider.get(), uiProfileReaderProvider.get(), profileValidatorProvider.get(), profileProvider.get(), preferencesProvider.get(), profileManagerProvider.get(), profileSettingsProvider.get(), safToolsProvider.get());
    }
}
