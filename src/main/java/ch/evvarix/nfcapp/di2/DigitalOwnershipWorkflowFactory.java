/*
 * Offers one static path to ActivityUiModule.createDigitalOwnershipWorkflow that guarantees a
 * non-null DigitalOwnershipWorkflowController. Otherwise it throws a NullPointerException with a
 * fixed message. It holds no providers and no state, so the caller must resolve all six
 * dependencies before calling.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.update.ReadConfigurationTask;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowActivity;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowController;

import dagger.internal.Preconditions;

public final class DigitalOwnershipWorkflowFactory {
  /**
   * Forwards the arguments in their incoming order. A null instance throws before the module runs,
   * and the module's constructor call means the null check itself never trips.
   */
  public static DigitalOwnershipWorkflowController proxyProvideDigitalOwnershipWorkflow(
      ActivityUiModule instance,
      DigitalOwnershipWorkflowActivity activity,
      NetworkStateProvider networkStateListener,
      CloudConnectorFactory cloudConnectorFactory,
      ReadConfigurationTask readCommand,
      CoroutineContextProvider coroutineContextProvider,
      AssistantEventLogEventHandler logEventHandler) {
    return Preconditions.checkNotNull(
        instance.createDigitalOwnershipWorkflow(
            activity, networkStateListener, cloudConnectorFactory, readCommand, coroutineContextProvider, logEventHandler),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
