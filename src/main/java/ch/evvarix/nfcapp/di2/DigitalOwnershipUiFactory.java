/*
 * Supplies ConfigurationUi instances for the digital-ownership workflow activity. It holds an
 * ActivityUiModule and one provider per dependency. On each get() it resolves every provider and
 * calls the module's createConfigurationUi. The constructor and create only store references, so
 * nothing is resolved until get() runs. The static proxyProvideConfigurationUi shares the null
 * check with get(). For this module the check can never fire, because createConfigurationUi always
 * returns a newly constructed ConfigurationUiImpl.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolver;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.TouchDelegateRegistry;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Implementing dagger's Factory, which extends Provider, lets this class stand wherever a Provider
 * of ConfigurationUi is expected.
 */
public final class DigitalOwnershipUiFactory implements Factory<ConfigurationUi> {
  /**
   * The ActivityUiModule that builds each ConfigurationUi; it has no state, so sharing one
   * instance across many get() calls changes nothing.
   */
  private final ActivityUiModule module;

  private final Provider<DigitalOwnershipWorkflowActivity> activityProvider;

  private final Provider<UiConfiguration> uiModelProvider;

  private final Provider<DisplayParameterTranslator> unitConverterProvider;

  private final Provider<ApplicationPreferences> preferencesProvider;

  private final Provider<ButtonActionResolver> buttonActionResolverProvider;

  private final Provider<CoroutineContextProvider> coroutineContextSource;

  private final Provider<TouchDelegateRegistry> touchAreaManagerProvider;

  /**
   * Stores the module and the seven providers without checking them, so a null reference only
   * shows up when get() dereferences it.
   */
  public DigitalOwnershipUiFactory(
      ActivityUiModule module,
      Provider<DigitalOwnershipWorkflowActivity> activityProvider,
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
   * Static equivalent of the constructor; its parameter order is the same as the field order.
   */
  public static DigitalOwnershipUiFactory create(
      ActivityUiModule module,
      Provider<DigitalOwnershipWorkflowActivity> activityProvider,
      Provider<UiConfiguration> uiModelProvider,
      Provider<DisplayParameterTranslator> unitConverterProvider,
      Provider<ApplicationPreferences> preferencesProvider,
      Provider<ButtonActionResolver> buttonActionResolverProvider,
      Provider<CoroutineContextProvider> coroutineContextSource,
      Provider<TouchDelegateRegistry> touchAreaManagerProvider) {
    return new DigitalOwnershipUiFactory(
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
   * Builds a ConfigurationUi directly from resolved values, for callers that do not hold
   * providers. Arguments reach createConfigurationUi in the same order they are given here.
   */
  public static ConfigurationUi proxyProvideConfigurationUi(
      ActivityUiModule instance,
      DigitalOwnershipWorkflowActivity activity,
      UiConfiguration uiModel,
      DisplayParameterTranslator unitConverter,
      ApplicationPreferences preferences,
      ButtonActionResolver buttonActionResolver,
      CoroutineContextProvider coroutineContextProvider,
      TouchDelegateRegistry touchAreaManager) {
    // checkNotNull hands back the module's object itself when it is non-null, and ActivityUiModule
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
   * Each call resolves all seven providers left to right, starting with the activity, then runs
   * createConfigurationUi again. Since that method always constructs a new object, two get() calls
   * always yield two distinct ConfigurationUi instances.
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
