/*
 * Dagger factory that builds a ConfigurationFactory from a Context and a DeviceProfileLoader. get
 * pulls a value from each Provider on every call and passes them to newInstance, so each call
 * returns a new ConfigurationFactory. The static create method builds this factory itself, and
 * newInstance builds a ConfigurationFactory directly without providers.
 */
package ch.evvarix.nfcapp.model.config;

import android.content.Context;

import ch.evvarix.nfcapp.profile.DeviceProfileLoader;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigurationFactoryFactory implements Factory<ConfigurationFactory> {
    private final Provider<Context> contextProvider;

    private final Provider<DeviceProfileLoader> profileProvider;

    public ConfigurationFactoryFactory(Provider<Context> contextProvider,
                                       Provider<DeviceProfileLoader> profileProvider) {
        this.contextProvider = contextProvider;
        this.profileProvider = profileProvider;
    }

    public static ConfigurationFactoryFactory create(Provider<Context> contextProvider,
                                                     Provider<DeviceProfileLoader> profileProvider) {
        return new ConfigurationFactoryFactory(contextProvider, profileProvider);
    }

    public static ConfigurationFactory newInstance(Context context, DeviceProfileLoader profileLoader) {
        return new ConfigurationFactory(context, profileLoader);
    }

    @Override
    public ConfigurationFactory get() {
        return newInstance(contextProvider.get(), profileProvider.get());
    }
}
