/*
 * Gives a single static route to MidActivationModule.createMidActivationPresenter. A null result
 * is rejected with a NullPointerException carrying a fixed message. It holds no providers or
 * state, so the caller resolves all nine dependencies first.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater;
import ch.evvarix.nfcapp.update.ReadConfigurationTask;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudReportApi;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationActivity;
import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationController;

import com.squareup.otto.Bus;

import dagger.internal.Preconditions;

public final class MidActivationPresenterFactory {
  /**
   * Parameters are forwarded in the module method's own order, with the Bus after the read task.
   * Reordering them for the presenter constructor happens inside the module, not here. The module
   * always constructs a new presenter, so the null check cannot trip for it.
   */
  public static MidActivationController proxyProvideMidActivationPresenter(
      MidActivationModule instance,
      MidActivationActivity activity,
      NetworkStateProvider networkStateProvider,
      CloudConnectorFactory factory,
      CloudReportApi cloudReportApi,
      CoroutineContextProvider coroutineContextProvider,
      CyclicConfigurationUpdater cyclicConfigurationUpdater,
      ReadConfigurationTask readConfigurationTask,
      Bus eventBus,
      AssistantEventLogEventHandler logEventHandler) {
    return Preconditions.checkNotNull(
        instance.createMidActivationPresenter(
            activity,
            networkStateProvider,
            factory,
            cloudReportApi,
            coroutineContextProvider,
            cyclicConfigurationUpdater,
            readConfigurationTask,
            eventBus,
            logEventHandler),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
