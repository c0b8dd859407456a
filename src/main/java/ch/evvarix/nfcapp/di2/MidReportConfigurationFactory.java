/*
 * Builds a ConfigurationUi for the mid-report screen by resolving the MidReportActivity and six
 * shared collaborators from held providers and passing them to
 * MidReportModule.provideMidReportConfiguration. get() resolves all providers on each call and
 * delegates to the static provideInstance, which rejects a null result. No instance is cached, so
 * every get() produces a new configuration object built by the module.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolver;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.TouchDelegateRegistry;
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MidReportConfigurationFactory implements Factory<ConfigurationUi> {
  /**
   * Held directly, not through a provider, so all get() calls use this same module instance.
   */
  private final MidReportModule module;
  /**
   * Only this provider's type differs from the calibration and reset-and-restart factories; the
   * other six collaborator providers are the same types in the same order.
   */
  private final Provider<MidReportActivity> activityProvider;
  private final Provider<UiConfiguration> uiModelProvider;
  private final Provider<DisplayParameterTranslator> unitConverterProvider;
  private final Provider<ApplicationPreferences> preferencesProvider;
  private final Provider<ButtonActionResolver> buttonResolverProvider;
  private final Provider<CoroutineContextProvider> coroutineProvider;
  private final Provider<TouchDelegateRegistry> touchAreaProvider;

  /**
   * Stores the references only; a null module or provider fails with a NullPointerException on the
   * first get() instead of here.
   */
  public MidReportConfigurationFactory(MidReportModule module, Provider<MidReportActivity> activityProvider,
      Provider<UiConfiguration> uiModelProvider, Provider<DisplayParameterTranslator> unitConverterProvider,
      Provider<ApplicationPreferences> preferencesProvider, Provider<ButtonActionResolver> buttonResolverProvider,
      Provider<CoroutineContextProvider> coroutineProvider, Provider<TouchDelegateRegistry> touchAreaProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
    this.uiModelProvider = uiModelProvider;
    this.unitConverterProvider = unitConverterProvider;
    this.preferencesProvider = preferencesProvider;
    this.buttonResolverProvider = buttonResolverProvider;
    this.coroutineProvider = coroutineProvider;
    this.touchAreaProvider = touchAreaProvider;
  }

  /**
   * Static factory equivalent to the constructor, with identical argument order.
   */
  public static MidReportConfigurationFactory create(MidReportModule module,
      Provider<MidReportActivity> activityProvider, Provider<UiConfiguration> uiModelProvider,
      Provider<DisplayParameterTranslator> unitConverterProvider,
      Provider<ApplicationPreferences> preferencesProvider, Provider<ButtonActionResolver> buttonResolverProvider,
      Provider<CoroutineContextProvider> coroutineProvider, Provider<TouchDelegateRegistry> touchAreaProvider) {
    return new MidReportConfigurationFactory(module, activityProvider, uiModelProvider, unitConverterProvider, preferencesProvider, buttonResolverProvider, coroutineProvider, touchAreaProvider);
  }

  @Override
  public ConfigurationUi get() {
    // Arguments are evaluated left to right, so a provider that throws stops the later providers
    // and the module call from running.
    return provideInstance(module, activityProvider.get(), uiModelProvider.get(), unitConverterProvider.get(), preferencesProvider.get(), buttonResolverProvider.get(), coroutineProvider.get(), touchAreaProvider.get());
  }

  /**
   * Usable with already resolved values, bypassing the providers while keeping the same null check
   * on the module's result.
   */
  public static ConfigurationUi provideInstance(MidReportModule module,
      MidReportActivity activity, UiConfiguration uiModel,
      DisplayParameterTranslator unitConverter, ApplicationPreferences preferences,
      ButtonActionResolver buttonActionResolver,
      CoroutineContextProvider coroutineContextProvider,
      TouchDelegateRegistry touchAreaManager) {
    // A null return from the module becomes a NullPointerException carrying this message, so get()
    // never hands out null.
    return Preconditions.checkNotNull(module.provideMidReportConfiguration(activity, uiModel, unitConverter, preferences, buttonActionResolver, coroutineContextProvider, touchAreaManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
