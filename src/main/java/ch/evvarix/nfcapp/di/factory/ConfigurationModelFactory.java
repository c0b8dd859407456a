/*
 * Exposes a ConfigurationUiModelImpl as the UiConfiguration binding through
 * AppModule.provideConfigurationModel. get fetches the implementation from its Provider and passes
 * it to the static provideConfigurationModel, which calls the module and throws
 * NullPointerException if the module returns null.
 */
package ch.evvarix.nfcapp.di.factory;

import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.model.config.impl.ConfigurationUiModelImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfigurationModelFactory implements Factory<UiConfiguration> {
    private final AppModule module;

    private final Provider<ConfigurationUiModelImpl> configurationUiModelProvider;

    public ConfigurationModelFactory(AppModule module,
            Provider<ConfigurationUiModelImpl> configurationUiModelProvider) {
        this.module = module;
        this.configurationUiModelProvider = configurationUiModelProvider;
    }

    public static ConfigurationModelFactory create(AppModule module,
            Provider<ConfigurationUiModelImpl> configurationUiModelProvider) {
        return new ConfigurationModelFactory(module, configurationUiModelProvider);
    }

    /**
     * The caller chooses the ConfigurationUiModelImpl. It is forwarded untouched, and only the
     * result is checked, not the argument.
     */
    public static UiConfiguration provideConfigurationModel(AppModule module,
            ConfigurationUiModelImpl configurationUiModel) {
        return Preconditions.checkNotNull(module.provideConfigurationModel(configurationUiModel), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public UiConfiguration get() {
        // Queries the Provider again on every call before calling the module.
        return provideConfigurationModel(module, configurationUiModelProvider.get());
    }
}
