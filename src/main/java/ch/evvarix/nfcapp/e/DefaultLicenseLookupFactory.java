/*
 * Dagger factory that builds a DefaultLicenseLookup from providers of the preferences and the
 * device profile loader. create only wraps the providers. get pulls a value from each provider on
 * every call and passes them to newInstance, so each call returns a new lookup. newInstance can
 * also be called directly with ready objects.
 */
package ch.evvarix.nfcapp.e;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DefaultLicenseLookupFactory implements Factory<DefaultLicenseLookup> {
    private final Provider<ApplicationPreferences> preferencesProvider;

    private final Provider<DeviceProfileLoader> profileFactoryProvider;

    public DefaultLicenseLookupFactory(Provider<ApplicationPreferences> preferencesProvider, Provider<DeviceProfileLoader> profileFactoryProvider) {
        this.preferencesProvider = preferencesProvider;
        this.profileFactoryProvider = profileFactoryProvider;
    }

    public static DefaultLicenseLookupFactory create(Provider<ApplicationPreferences> preferencesProvider, Provider<DeviceProfileLoader> profileFactoryProvider) {
        return new DefaultLicenseLookupFactory(preferencesProvider, profileFactoryProvider);
    }

    public static DefaultLicenseLookup newInstance(ApplicationPreferences preferences, DeviceProfileLoader profileFactory) {
        return new DefaultLicenseLookup(preferences, profileFactory);
    }

    @Override
    public DefaultLicenseLookup get() {
        // Providers are queried in constructor-argument order: preferences first, then the profile
        // loader.
        return newInstance(this.preferencesProvider.get(), this.profileFactoryProvider.get());
    }



}
