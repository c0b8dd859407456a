/*
 * Supplies ConfigurationUi objects for TrendingActivity by drawing seven dependencies from
 * providers and passing them to TrendingModule.provideConfigurationUi. The constructor or the
 * static create method fixes the module and providers. Each get() calls every provider once, left
 * to right in parameter order, and then checks the module's result for null, throwing
 * NullPointerException with the given message if it is null. TrendingModule is not final, so a
 * subclass instance passed in decides what comes back. The static provideConfigurationUi does the
 * same call and check for values already in hand.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolver;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.TouchDelegateRegistry;
import ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrendingModuleProvideConfigurationUiFactory implements Factory<ConfigurationUi> {
    /**
     * May be a TrendingModule subclass, since that class is not final; get() uses whatever this
     * instance's provideConfigurationUi returns.
     */
    private final TrendingModule module;

    private final Provider<TrendingActivity> activityProvider;

    private final Provider<UiConfiguration> uiModelProvider;

    private final Provider<DisplayParameterTranslator> unitConverterProvider;

    private final Provider<ApplicationPreferences> preferencesProvider;

    private final Provider<ButtonActionResolver> buttonActionResolverProvider;

    /**
     * The field name equals the supplied type's name, but the field holds the Provider, and its
     * get() returns the CoroutineContextProvider.
     */
    private final Provider<CoroutineContextProvider> coroutineContextProvider;

    private final Provider<TouchDelegateRegistry> touchAreaManagerProvider;

    public TrendingModuleProvideConfigurationUiFactory(TrendingModule module,
            Provider<TrendingActivity> activityProvider, Provider<UiConfiguration> uiModelProvider,
            Provider<DisplayParameterTranslator> unitConverterProvider,
            Provider<ApplicationPreferences> preferencesProvider,
            Provider<ButtonActionResolver> buttonActionResolverProvider,
            Provider<CoroutineContextProvider> coroutineContextProvider,
            Provider<TouchDelegateRegistry> touchAreaManagerProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.uiModelProvider = uiModelProvider;
        this.unitConverterProvider = unitConverterProvider;
        this.preferencesProvider = preferencesProvider;
        this.buttonActionResolverProvider = buttonActionResolverProvider;
        this.coroutineContextProvider = coroutineContextProvider;
        this.touchAreaManagerProvider = touchAreaManagerProvider;
    }

    /**
     * Equivalent to the constructor and checks nothing, so a null argument surfaces only when
     * get() uses it.
     */
    public static TrendingModuleProvideConfigurationUiFactory create(TrendingModule module,
            Provider<TrendingActivity> activityProvider, Provider<UiConfiguration> uiModelProvider,
            Provider<DisplayParameterTranslator> unitConverterProvider,
            Provider<ApplicationPreferences> preferencesProvider,
            Provider<ButtonActionResolver> buttonActionResolverProvider,
            Provider<CoroutineContextProvider> coroutineContextProvider,
            Provider<TouchDelegateRegistry> touchAreaManagerProvider) {
        return new TrendingModuleProvideConfigurationUiFactory(module, activityProvider, uiModelProvider, unitConverterProvider, preferencesProvider, buttonActionResolverProvider, coroutineContextProvider, touchAreaManagerProvider);
    }

    @Override
    public ConfigurationUi get() {
        // If a provider throws, the module is never reached and the exception passes to the caller
        // of get().
        ConfigurationUi result = module.provideConfigurationUi(activityProvider.get(), uiModelProvider.get(), unitConverterProvider.get(), preferencesProvider.get(), buttonActionResolverProvider.get(), coroutineContextProvider.get(), touchAreaManagerProvider.get());
        return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Direct route that skips the providers; a null from the module fails the same way as in
     * get().
     */
    public static ConfigurationUi provideConfigurationUi(TrendingModule instance,
            TrendingActivity activity, UiConfiguration uiModel,
            DisplayParameterTranslator unitConverter, ApplicationPreferences preferences,
            ButtonActionResolver buttonActionResolver,
            CoroutineContextProvider coroutineContextProvider,
            TouchDelegateRegistry touchAreaManager) {
        return Preconditions.checkNotNull(instance.provideConfigurationUi(activity, uiModel, unitConverter, preferences, buttonActionResolver, coroutineContextProvider, touchAreaManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
