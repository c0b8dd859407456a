/*
 * Produces a ResetAndRestartController by resolving the activity, network state, cloud connector
 * factory, cyclic configuration updater and analytics log handler from held providers and passing
 * them to ResetAndRestartModule.provideResetAndRestartController. get() resolves all five on every
 * call and delegates to the static provideInstance, which rejects a null result. No controller is
 * kept, so each get() returns a new one.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartController;
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ResetAndRestartControllerFactory implements Factory<ResetAndRestartController> {
  /**
   * Used directly; only the five dependencies below are resolved per call.
   */
  private final ResetAndRestartModule module;
  /**
   * The five providers appear in the same order as the module method's parameters after the
   * module.
   */
  private final Provider<ResetAndRestartActivity> activityProvider;
  private final Provider<NetworkStateProvider> networkStateListenerProvider;
  private final Provider<CloudConnectorFactory> cloudConnectorFactoryProvider;
  private final Provider<CyclicConfigurationUpdater> cyclicConfigurationUpdaterProvider;
  private final Provider<AssistantEventLogEventHandler> logEventHandlerProvider;

  /**
   * No static create() is offered here, so callers use this constructor, which stores references
   * without checking them.
   */
  public ResetAndRestartControllerFactory(ResetAndRestartModule module,
      Provider<ResetAndRestartActivity> activityProvider,
      Provider<NetworkStateProvider> networkStateListenerProvider,
      Provider<CloudConnectorFactory> cloudConnectorFactoryProvider,
      Provider<CyclicConfigurationUpdater> cyclicConfigurationUpdaterProvider,
      Provider<AssistantEventLogEventHandler> logEventHandlerProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
    this.networkStateListenerProvider = networkStateListenerProvider;
    this.cloudConnectorFactoryProvider = cloudConnectorFactoryProvider;
    this.cyclicConfigurationUpdaterProvider = cyclicConfigurationUpdaterProvider;
    this.logEventHandlerProvider = logEventHandlerProvider;
  }

  @Override
  public ResetAndRestartController get() {
    // Evaluation runs left to right, so a provider that throws prevents the later ones and the
    // module call from running.
    return provideInstance(module, activityProvider.get(), networkStateListenerProvider.get(), cloudConnectorFactoryProvider.get(), cyclicConfigurationUpdaterProvider.get(), logEventHandlerProvider.get());
  }

  /**
   * Same construction path as get() but for callers that already hold the resolved dependencies.
   */
  public static ResetAndRestartController provideInstance(ResetAndRestartModule module,
      ResetAndRestartActivity activity, NetworkStateProvider networkStateListener,
      CloudConnectorFactory cloudConnectorFactory,
      CyclicConfigurationUpdater cyclicConfigurationUpdater,
      AssistantEventLogEventHandler logEventHandler) {
    // A null return from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideResetAndRestartController(activity, networkStateListener, cloudConnectorFactory, cyclicConfigurationUpdater, logEventHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
