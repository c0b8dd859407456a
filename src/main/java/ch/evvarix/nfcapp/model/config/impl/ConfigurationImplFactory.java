package ch.evvarix.nfcapp.model.config.impl;

import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor;
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollector;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a DisplayValueConverter. The field names do not match their types: parameterProvider
 * supplies the JavaScriptExecutor, deviceProvider the DisplayParameterTranslator, and
 * configurationProvider the PropertyValueCollector.
 */
public final class ConfigurationImplFactory implements Factory<DisplayValueConverter> {
    private final Provider<JavaScriptExecutor> parameterProvider;

    private final Provider<DisplayParameterTranslator> deviceProvider;

    private final Provider<PropertyValueCollector> configurationProvider;

    public ConfigurationImplFactory(Provider<JavaScriptExecutor> parameterProvider,
                                    Provider<DisplayParameterTranslator> deviceProvider,
                                    Provider<PropertyValueCollector> configurationProvider) {
        this.parameterProvider = parameterProvider;
        this.deviceProvider = deviceProvider;
        this.configurationProvider = configurationProvider;
    }

    public static ConfigurationImplFactory create(Provider<JavaScriptExecutor> parameterProvider,
                                                  Provider<DisplayParameterTranslator> deviceProvider,
                                                  Provider<PropertyValueCollector> configurationProvider) {
        return new ConfigurationImplFactory(parameterProvider, deviceProvider, configurationProvider);
    }

    public static DisplayValueConverter newInstance(JavaScriptExecutor executor, DisplayParameterTranslator translator, PropertyValueCollector collector) {
        return new DisplayValueConverter(executor, translator, collector);
    }

    @Override
    public DisplayValueConverter get() {
        // Argument order must match the converter constructor: executor, translator, collector.
        // Each call builds a new converter.
        return newInstance(parameterProvider.get(), deviceProvider.get(), configurationProvider.get());
    }
}
