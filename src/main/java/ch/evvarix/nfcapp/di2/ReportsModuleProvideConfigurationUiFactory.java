/*
 * Supplies ConfigurationUi objects for ShowReportsActivity. It collects the activity,
 * UiConfiguration, DisplayParameterTranslator, ApplicationPreferences, ButtonActionResolver,
 * CoroutineContextProvider and TouchDelegateRegistry from seven providers and passes them to
 * ReportsModule.provideConfigurationUi. The constructor or the static create method binds the
 * module and providers once. Each get() asks every provider once, in that order, and returns the
 * new ConfigurationUiImpl the final module builds, after a null check that throws
 * NullPointerException if the module returned null. The static provideConfigurationUi gives
 * callers the same module call and check without providers.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolver;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.TouchDelegateRegistry;
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ReportsModuleProvideConfigurationUiFactory implements Factory<ConfigurationUi> {
    /**
     * Final and stateless, so the module call in get() always constructs a fresh UI.
     */
    private final ReportsModule module;

    private final Provider<ShowReportsActivity> activityProvider;

    private final Provider<UiConfiguration> uiModelProvider;

    private final Provider<DisplayParameterTranslator> unitConverterProvider;

    private final Provider<ApplicationPreferences> preferencesProvider;

    private final Provider<ButtonActionResolver> buttonActionResolverProvider;

    /**
     * Named like the type it supplies; here the name means the Provider, and calling get() on it
     * yields the CoroutineContextProvider.
     */
    private final Provider<CoroutineContextProvider> coroutineContextProvider;

    private final Provider<TouchDelegateRegistry> touchAreaManagerProvider;

    public ReportsModuleProvideConfigurationUiFactory(ReportsModule module,
            Provider<ShowReportsActivity> activityProvider, Provider<UiConfiguration> uiModelProvider,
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
     * Builds the factory exactly as the constructor does; a null module or provider is accepted
     * and only fails later in get().
     */
    public static ReportsModuleProvideConfigurationUiFactory create(ReportsModule module,
            Provider<ShowReportsActivity> activityProvider, Provider<UiConfiguration> uiModelProvider,
            Provider<DisplayParameterTranslator> unitConverterProvider,
            Provider<ApplicationPreferences> preferencesProvider,
            Provider<ButtonActionResolver> buttonActionResolverProvider,
            Provider<CoroutineContextProvider> coroutineContextProvider,
            Provider<TouchDelegateRegistry> touchAreaManagerProvider) {
        return new ReportsModuleProvideConfigurationUiFactory(module, activityProvider, uiModelProvider, unitConverterProvider, preferencesProvider, buttonActionResolverProvider, coroutineContextProvider, touchAreaManagerProvider);
    }

    @Override
    public ConfigurationUi get() {
        // A throw from any provider ends the call before the module runs, and no UI is built.
        ConfigurationUi result = module.provideConfigurationUi(activityProvider.get(), uiModelProvider.get(), unitConverterProvider.get(), preferencesProvider.get(), buttonActionResolverProvider.get(), coroutineContextProvider.get(), touchAreaManagerProvider.get());
        return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * For a caller that already holds the module and all seven values; the same non-null rule
     * applies.
     */
    public static ConfigurationUi provideConfigurationUi(ReportsModule instance,
            ShowReportsActivity activity, UiConfiguration uiModel,
            DisplayParameterTranslator unitConverter, ApplicationPreferences preferences,
            ButtonActionResolver buttonActionResolver,
            CoroutineContextProvider coroutineContextProvider,
            TouchDelegateRegistry touchAreaManager) {
        return Preconditions.checkNotNull(instance.provideConfigurationUi(activity, uiModel, unitConverter, preferences, buttonActionResolver, coroutineContextProvider, touchAreaManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
