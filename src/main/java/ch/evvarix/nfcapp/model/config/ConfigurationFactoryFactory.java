package ch.evvarix.nfcapp.model.config;

import android.content.Context;

import ch.evvarix.nfcapp.profile.DeviceProfileLoader;

import dagger.c.c_2;

import e.b.a;

/**
 * Each get() builds a new ConfigurationFactory and asks both provider fields again. Nothing is
 * cached here.
 */
public final class ConfigurationFactoryFactory implements c_2<ConfigurationFactory> {
    private final a<Context> contextProvider;

    private final a<DeviceProfileLoader> profileProvider;

    public ConfigurationFactoryFactory(a<Context> contextProvider,
                                       a<DeviceProfileLoader> profileProvider) {
        this.contextProvider = contextProvider;
        this.profileProvider = profileProvider;
    }

    public static ConfigurationFactoryFactory create(a<Context> contextProvider,
                                                     a<DeviceProfileLoader> profileProvider) {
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
