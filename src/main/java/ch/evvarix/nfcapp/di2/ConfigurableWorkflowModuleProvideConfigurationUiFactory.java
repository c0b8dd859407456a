/*
 * Supplies ConfigurationUi objects for ConfigurableWorkflowActivity by gathering seven
 * dependencies from providers and passing them to
 * ConfigurableWorkflowModule.provideConfigurationUi. The module and providers are fixed when the
 * factory is built, through the constructor or the static create method. Each get() then asks
 * every provider once, in parameter order, and returns the new ConfigurationUiImpl the module
 * constructs. The result goes through a null check that throws NullPointerException with the given
 * message if the module returns null. A static provideConfigurationUi runs the same module call
 * and check for callers that pass the values directly.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolver;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.TouchDelegateRegistry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfigurableWorkflowModuleProvideConfigurationUiFactory implements Factory<ConfigurationUi> {
    private final ConfigurableWorkflowModule module;

    private final Provider<ConfigurableWorkflowActivity> activityProvider;

    private final Provider<UiConfiguration> uiModelProvider;

    private final Provider<DisplayParameterTranslator> unitConverterProvider;

    private final Provider<ApplicationPreferences> preferencesProvider;

    private final Provider<ButtonActionResolver> buttonActionResolverProvider;

    /**
     * The field shares its name with the CoroutineContextProvider type it supplies. Inside this
     * class the name means the Provider wrapper, and its get() yields the actual
     * CoroutineContextProvider.
     */
    private final Provider<CoroutineContextProvider> coroutineContextProvider;

    private final Provider<TouchDelegateRegistry> touchAreaManagerProvider;

    public ConfigurableWorkflowModuleProvideConfigurationUiFactory(ConfigurableWorkflowModule module,
            Provider<ConfigurableWorkflowActivity> activityProvider, Provider<UiConfiguration> uiModelProvider,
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
     * Static twin of the constructor. It adds no checks, so a null provider is accepted here and
     * only fails when get() calls it.
     */
    public static ConfigurableWorkflowModuleProvideConfigurationUiFactory create(
            ConfigurableWorkflowModule module,
            Provider<ConfigurableWorkflowActivity> activityProvider,
            Provider<UiConfiguration> uiModelProvider,
            Provider<DisplayParameterTranslator> unitConverterProvider,
            Provider<ApplicationPreferences> preferencesProvider,
            Provider<ButtonActionResolver> buttonActionResolverProvider,
            Provider<CoroutineContextProvider> coroutineContextProvider,
            Provider<TouchDelegateRegistry> touchAreaManagerProvider) {
        return new ConfigurableWorkflowModuleProvideConfigurationUiFactory(module, activityProvider, uiModelProvider, unitConverterProvider, preferencesProvider, buttonActionResolverProvider, coroutineContextProvider, touchAreaManagerProvider);
    }

    @Override
    public ConfigurationUi get() {
        // If any provider throws, the module is never called and no UI is built; the exception
        // reaches the caller of get().
        ConfigurationUi result = module.provideConfigurationUi(activityProvider.get(), uiModelProvider.get(), unitConverterProvider.get(), preferencesProvider.get(), buttonActionResolverProvider.get(), coroutineContextProvider.get(), touchAreaManagerProvider.get());
        return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Calls the module method directly, skipping the providers, and applies the same non-null rule
     * as get().
     */
    public static ConfigurationUi provideConfigurationUi(ConfigurableWorkflowModule instance,
            ConfigurableWorkflowActivity activity, UiConfiguration uiModel,
            DisplayParameterTranslator unitConverter, ApplicationPreferences preferences,
            ButtonActionResolver buttonActionResolver,
            CoroutineContextProvider coroutineContextProvider,
            TouchDelegateRegistry touchAreaManager) {
        return Preconditions.checkNotNull(instance.provideConfigurationUi(activity, uiModel, unitConverter, preferences, buttonActionResolver, coroutineContextProvider, touchAreaManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
