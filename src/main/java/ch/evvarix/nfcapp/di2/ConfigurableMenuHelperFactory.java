/*
 * Turns a DeviceProfileLoader into a ConfigurableMenuHelper. Each get() asks its provider for a
 * loader and hands it to ConfigurationModule.provideConfigurableMenuHelper, which wraps the loader
 * in a new helper. A static method does the same for a caller that already holds a module and a
 * loader.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.ui.activities.ConfigurableMenuHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ConfigurableMenuHelper through ConfigurationModule.provideConfigurableMenuHelper. Each
 * get() builds a new one.
 */
public final class ConfigurableMenuHelperFactory implements Factory<ConfigurableMenuHelper> {
    private final ConfigurationModule module;

    /**
     * Asked exactly once per get(), and whatever loader it returns is the one the new helper
     * receives.
     */
    private final Provider<DeviceProfileLoader> profileLoaderProvider;

    public ConfigurableMenuHelperFactory(ConfigurationModule module,
            Provider<DeviceProfileLoader> profileLoaderProvider) {
        this.module = module;
        this.profileLoaderProvider = profileLoaderProvider;
    }

    @Override
    public ConfigurableMenuHelper get() {
        ConfigurableMenuHelper result = module.provideConfigurableMenuHelper(profileLoaderProvider.get());
        // This fires only if a subclass of the non-final ConfigurationModule returns null from
        // provideConfigurableMenuHelper.
        return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Skips the provider: the given loader goes straight to the module, with the same null check
     * that get() applies.
     */
    public static ConfigurableMenuHelper provideConfigurableMenuHelper(ConfigurationModule instance,
            DeviceProfileLoader profileLoader) {
        return Preconditions.checkNotNull(instance.provideConfigurableMenuHelper(profileLoader), "Cannot return null from a non-@Nullable @Provides method");
    }
}
