/*
 * Builds a MidReportController for MidReportActivity from eight dependencies. get() resolves each
 * dependency from its provider and passes the values to the static provideInstance.
 * provideInstance calls MidReportModule.provideMidReportController and rejects a null result. The
 * module is fixed at construction, while every other dependency is asked of its provider again on
 * each call. Whether those calls return shared or fresh objects therefore depends on the
 * providers, not on this factory.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudReportApi;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportActivity;
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportController;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies MidReportController by delegating to MidReportModule.provideMidReportController.
 */
public final class MidReportControllerFactory implements Factory<MidReportController> {
  private final MidReportModule module;
  private final Provider<MidReportActivity> activityProvider;
  /**
   * Supplies the NetworkStateProvider that the module receives as its networkStateListener
   * argument.
   */
  private final Provider<NetworkStateProvider> networkStateListenerProvider;
  private final Provider<CloudConnectorFactory> cloudConnectorFactoryProvider;
  /**
   * Supplies the CloudReportApi that the module receives as its cloudRequestExecutor argument.
   */
  private final Provider<CloudReportApi> cloudRequestExecutorProvider;
  private final Provider<CoroutineContextProvider> coroutineContextProvider;
  /**
   * Supplies the ReportService that the module receives as its reportHandler argument.
   */
  private final Provider<ReportService> reportHandlerProvider;
  private final Provider<Bus> busProvider;
  private final Provider<AssistantEventLogEventHandler> logEventHandlerProvider;

  /**
   * The eight type arguments are all different, and Provider types are not interchangeable across
   * them, so a provider passed in the wrong position fails to compile.
   */
  public MidReportControllerFactory(MidReportModule module, Provider<MidReportActivity> activityProvider,
      Provider<NetworkStateProvider> networkStateListenerProvider,
      Provider<CloudConnectorFactory> cloudConnectorFactoryProvider,
      Provider<CloudReportApi> cloudRequestExecutorProvider,
      Provider<CoroutineContextProvider> coroutineContextProvider, Provider<ReportService> reportHandlerProvider,
      Provider<Bus> busProvider, Provider<AssistantEventLogEventHandler> logEventHandlerProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
    this.networkStateListenerProvider = networkStateListenerProvider;
    this.cloudConnectorFactoryProvider = cloudConnectorFactoryProvider;
    this.cloudRequestExecutorProvider = cloudRequestExecutorProvider;
    this.coroutineContextProvider = coroutineContextProvider;
    this.reportHandlerProvider = reportHandlerProvider;
    this.busProvider = busProvider;
    this.logEventHandlerProvider = logEventHandlerProvider;
  }

  /**
   * Every call resolves all eight providers, so each controller returned is a new instance.
   */
  @Override
  public MidReportController get() {
    // The activity provider is asked first and the log event handler provider last; if one throws,
    // the later ones are not asked and nothing is built.
    return provideInstance(module, activityProvider.get(), networkStateListenerProvider.get(), cloudConnectorFactoryProvider.get(), cloudRequestExecutorProvider.get(), coroutineContextProvider.get(), reportHandlerProvider.get(), busProvider.get(), logEventHandlerProvider.get());
  }

  /**
   * Arguments follow the module method's order, with reportHandler before bus. The module itself
   * reorders them for the controller constructor. A null result throws NullPointerException
   * instead of being returned.
   */
  public static MidReportController provideInstance(MidReportModule module,
      MidReportActivity activity, NetworkStateProvider networkStateListener,
      CloudConnectorFactory cloudConnectorFactory, CloudReportApi cloudRequestExecutor,
      CoroutineContextProvider coroutineContextProvider, ReportService reportHandler, Bus bus,
      AssistantEventLogEventHandler logEventHandler) {
    // A non-null controller passes straight through, so the caller receives exactly the object the
    // module built.
    return Preconditions.checkNotNull(module.provideMidReportController(activity, networkStateListener, cloudConnectorFactory, cloudRequestExecutor, coroutineContextProvider, reportHandler, bus, logEventHandler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
