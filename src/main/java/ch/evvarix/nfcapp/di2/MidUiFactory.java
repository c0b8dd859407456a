/*
 * Supplies ConfigurationUi instances for the MID activation activity. It holds a
 * MidActivationModule and one provider per dependency. On each get() it resolves every provider
 * and calls the module's createConfigurationUi. Construction and create only store references, so
 * nothing is resolved until get() runs. The static proxyProvideConfigurationUi shares the null
 * check with get(). That check never fires with this module, because createConfigurationUi always
 * returns a newly built ConfigurationUiImpl.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolver;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.TouchDelegateRegistry;
import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Implementing dagger's Factory, which extends Provider, lets this class stand wherever a Provider
 * of ConfigurationUi is expected.
 */
public final class MidUiFactory implements Factory<ConfigurationUi> {
  /**
   * Can call the package-private createConfigurationUi only because this class sits in the same
   * package as MidActivationModule.
   */
  private final MidActivationModule module;

  private final Provider<MidActivationActivity> activityProvider;

  private final Provider<UiConfiguration> uiModelProvider;

  private final Provider<DisplayParameterTranslator> unitConverterProvider;

  private final Provider<ApplicationPreferences> preferencesProvider;

  private final Provider<ButtonActionResolver> buttonActionResolverProvider;

  private final Provider<CoroutineContextProvider> coroutineContextSource;

  private final Provider<TouchDelegateRegistry> touchAreaManagerProvider;

  /**
   * Stores the module and providers as given without checks, so a null one only fails inside
   * get().
   */
  public MidUiFactory(
      MidActivationModule module,
      Provider<MidActivationActivity> activityProvider,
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
   * Static equivalent of the constructor, with the same parameter order as the fields.
   */
  public static MidUiFactory create(
      MidActivationModule module,
      Provider<MidActivationActivity> activityProvider,
      Provider<UiConfiguration> uiModelProvider,
      Provider<DisplayParameterTranslator> unitConverterProvider,
      Provider<ApplicationPreferences> preferencesProvider,
      Provider<ButtonActionResolver> buttonActionResolverProvider,
      Provider<CoroutineContextProvider> coroutineContextSource,
      Provider<TouchDelegateRegistry> touchAreaManagerProvider) {
    return new MidUiFactory(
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
   * Builds a ConfigurationUi from already-resolved values, bypassing the providers. Arguments
   * reach createConfigurationUi in the order given.
   */
  public static ConfigurationUi proxyProvideConfigurationUi(
      MidActivationModule instance,
      MidActivationActivity activity,
      UiConfiguration uiModel,
      DisplayParameterTranslator unitConverter,
      ApplicationPreferences preferences,
      ButtonActionResolver buttonActionResolver,
      CoroutineContextProvider coroutineContextProvider,
      TouchDelegateRegistry touchAreaManager) {
    // When the module's result is non-null, checkNotNull returns it unchanged. MidActivationModule
    // never returns null here.
    return Preconditions.checkNotNull(
        instance.createConfigurationUi(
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
   * Every call resolves all seven providers again, left to right starting with the activity, and
   * constructs a new ConfigurationUi. Two get() calls therefore never return the same instance.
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
