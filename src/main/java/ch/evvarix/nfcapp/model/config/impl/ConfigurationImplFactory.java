package ch.evvarix.nfcapp.model.config.impl;

import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor;
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollector;

import dagger.c.c_2;

import e.b.a;

/**
 * Builds a DisplayValueConverter. The field names do not match their types: parameterProvider
 * supplies the JavaScriptExecutor, deviceProvider the DisplayParameterTranslator, and
 * configurationProvider the PropertyValueCollector.
 */
public final class ConfigurationImplFactory implements c_2<DisplayValueConverter> {
    private final a<JavaScriptExecutor> parameterProvider;

    private final a<DisplayParameterTranslator> deviceProvider;

    private final a<PropertyValueCollector> configurationProvider;

    public ConfigurationImplFactory(a<JavaScriptExecutor> parameterProvider,
                                    a<DisplayParameterTranslator> deviceProvider,
                                    a<PropertyValueCollector> configurationProvider) {
        this.parameterProvider = parameterProvider;
        this.deviceProvider = deviceProvider;
        this.configurationProvider = configurationProvider;
    }

    public static ConfigurationImplFactory create(a<JavaScriptExecutor> parameterProvider,
                                                  a<DisplayParameterTranslator> deviceProvider,
                                                  a<PropertyValueCollector> configurationProvider) {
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
