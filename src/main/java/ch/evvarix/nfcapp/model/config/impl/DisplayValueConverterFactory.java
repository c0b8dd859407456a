/*
 * Supplies DisplayValueConverter instances from three providers for dependency injection. create
 * stores the providers, get draws one collaborator from each at call time, and newInstance turns
 * ready objects into a converter through its constructor.
 */
package ch.evvarix.nfcapp.model.config.impl;

import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor;
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollector;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a DisplayValueConverter.
 */
public final class DisplayValueConverterFactory implements Factory<DisplayValueConverter> {
    /**
     * The providers are held rather than their values, so the collaborators are fetched only when
     * get runs, and each provider decides whether they are shared.
     */
    private final Provider<JavaScriptExecutor> executorProvider;

    private final Provider<DisplayParameterTranslator> translatorProvider;

    private final Provider<PropertyValueCollector> collectorProvider;

    public DisplayValueConverterFactory(Provider<JavaScriptExecutor> executorProvider,
                                        Provider<DisplayParameterTranslator> translatorProvider,
                                        Provider<PropertyValueCollector> collectorProvider) {
        this.executorProvider = executorProvider;
        this.translatorProvider = translatorProvider;
        this.collectorProvider = collectorProvider;
    }

    public static DisplayValueConverterFactory create(Provider<JavaScriptExecutor> executorProvider,
                                                      Provider<DisplayParameterTranslator> translatorProvider,
                                                      Provider<PropertyValueCollector> collectorProvider) {
        return new DisplayValueConverterFactory(executorProvider, translatorProvider, collectorProvider);
    }

    /**
     * Static, so a converter can be built from existing collaborators without any providers; get
     * also goes through it, which keeps construction in one place.
     */
    public static DisplayValueConverter newInstance(JavaScriptExecutor executor, DisplayParameterTranslator translator, PropertyValueCollector collector) {
        return new DisplayValueConverter(executor, translator, collector);
    }

    @Override
    public DisplayValueConverter get() {
        // Argument order must match the converter constructor: executor, translator, collector.
        // Each call builds a new converter.
        return newInstance(executorProvider.get(), translatorProvider.get(), collectorProvider.get());
    }
}
