/*
 * Supplies ConfigurationUi instances for the configuration activity. It holds a
 * ConfigurationModule and one provider per dependency, and on each get() it pulls a value from
 * every provider and hands them to the module's provideConfigurationUi. The constructor and create
 * only store references and resolve nothing, so providers can be wired before their values exist.
 * Both get() and the static proxyProvideConfigurationUi go through the same null check. That check
 * throws a NullPointerException with a fixed message if the module returns null.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolver;
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.TouchDelegateRegistry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Because it implements dagger's Factory, which extends Provider, it can be used wherever a
 * Provider of ConfigurationUi is expected.
 */
public final class ConfigurationUiFactory implements Factory<ConfigurationUi> {
  /**
   * Receives every provideConfigurationUi call; a null module only fails once get() runs, not at
   * construction.
   */
  private final ConfigurationModule module;

  private final Provider<ConfigurationActivity> activityProvider;

  private final Provider<UiConfiguration> uiModelProvider;

  private final Provider<DisplayParameterTranslator> unitConverterProvider;

  private final Provider<ApplicationPreferences> preferencesProvider;

  private final Provider<ButtonActionResolver> buttonActionResolverProvider;

  private final Provider<CoroutineContextProvider> coroutineContextSource;

  private final Provider<TouchDelegateRegistry> touchAreaManagerProvider;

  /**
   * Stores the module and the seven providers as given, with no checks, so a null here surfaces
   * later as a NullPointerException inside get().
   */
  public ConfigurationUiFactory(
      ConfigurationModule module,
      Provider<ConfigurationActivity> activityProvider,
      Provider<UiConfiguration> uiModelProvider,
      Provider<DisplayParameterTranslator> unitConverterProvider,
      Provider<ApplicationPreferences> preferencesProvider,
      Provider<ButtonActionResolver> buttonActionResolverProvider,
      Provider<CoroutineContextProvider> coroutineContextSource,
      Provider<TouchDelegateRegistry> touchAreaManagerProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
    this.uiModelProvider = uiModelProvider;
    this.unitConverterProvider = unitConverterProvider;
    this.preferencesProvider = preferencesProvider;
    this.buttonActionResolverProvider = buttonActionResolverProvider;
    this.coroutineContextSource = coroutineContextSource;
    this.touchAreaManagerProvider = touchAreaManagerProvider;
  }

  /**
   * Static equivalent of the constructor with the same parameter order. Swapping two providers of
   * different types would not compile, but the order still has to match the fields.
   */
  public static ConfigurationUiFactory create(
      ConfigurationModule module,
      Provider<ConfigurationActivity> activityProvider,
      Provider<UiConfiguration> uiModelProvider,
      Provider<DisplayParameterTranslator> unitConverterProvider,
      Provider<ApplicationPreferences> preferencesProvider,
      Provider<ButtonActionResolver> buttonActionResolverProvider,
      Provider<CoroutineContextProvider> coroutineContextSource,
      Provider<TouchDelegateRegistry> touchAreaManagerProvider) {
    return new ConfigurationUiFactory(
        module,
        activityProvider,
        uiModelProvider,
        unitConverterProvider,
        preferencesProvider,
        buttonActionResolverProvider,
        coroutineContextSource,
        touchAreaManagerProvider);
  }

  /**
   * Lets code that already holds resolved values build a ConfigurationUi without any providers.
   * The same rule applies as in get(): a null from the module becomes a NullPointerException.
   */
  public static ConfigurationUi proxyProvideConfigurationUi(
      ConfigurationModule instance,
      ConfigurationActivity activity,
      UiConfiguration uiModel,
      DisplayParameterTranslator unitConverter,
      ApplicationPreferences preferences,
      ButtonActionResolver buttonActionResolver,
      CoroutineContextProvider coroutineContextProvider,
      TouchDelegateRegistry touchAreaManager) {
    // When the module's result is non-null, checkNotNull returns that same object unchanged, so
    // the caller gets exactly what the module built.
    return Preconditions.checkNotNull(
        instance.provideConfigurationUi(
            activity,
            uiModel,
            unitConverter,
            preferences,
            buttonActionResolver,
            coroutineContextProvider,
            touchAreaManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Each call asks every provider again, left to right starting with the activity, and calls the
   * module again. Whether two calls share an instance therefore depends on the providers and the
   * module, not on this class.
   */
  @Override
  public ConfigurationUi get() {
    return proxyProvideConfigurationUi(
        module,
        activityProvider.get(),
        uiModelProvider.get(),
        unitConverterProvider.get(),
        preferencesProvider.get(),
        buttonActionResolverProvider.get(),
        coroutineContextSource.get(),
        touchAreaManagerProvider.get());
  }
}
