/*
 * Builds a ShowReportsController for ShowReportsActivity. It resolves six providers, passes their
 * values to ReportsModule.provideShowReportsController and rejects a null result. get() and the
 * static provideShowReportsController make the same module call and the same null check. get()
 * does not go through the static method, so the two must be kept in step by hand. The module is
 * fixed at construction, and each provider is asked again on every get().
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity;
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ShowReportsController for the reports screen.
 */
public final class ShowReportsControllerFactory implements Factory<ShowReportsController> {
    /**
     * Module whose provideShowReportsController builds each controller; this factory uses no other
     * method of it.
     */
    private final ReportsModule module;

    private final Provider<ShowReportsActivity> activityProvider;

    /**
     * Supplies the NetworkStateProvider that the module receives as its networkStateListener
     * argument.
     */
    private final Provider<NetworkStateProvider> networkStateListenerProvider;

    private final Provider<CloudConnectorFactory> cloudConnectorFactoryProvider;

    /**
     * The field is a Provider of CoroutineContextProvider, so get() calls get() on it to obtain
     * the CoroutineContextProvider itself.
     */
    private final Provider<CoroutineContextProvider> coroutineContextProvider;

    /**
     * This supplies the ReportService, which get() passes as the module's reportHandler argument.
     */
    private final Provider<ReportService> reportHandlerProvider;

    /**
     * Resolved last in get(), so it is not asked if any earlier provider throws.
     */
    private final Provider<AssistantEventLogEventHandler> logEventHandlerProvider;

    /**
     * The six type arguments all differ, so providers passed in the wrong order fail to compile.
     */
    public ShowReportsControllerFactory(ReportsModule module,
            Provider<ShowReportsActivity> activityProvider,
            Provider<NetworkStateProvider> networkStateListenerProvider,
            Provider<CloudConnectorFactory> cloudConnectorFactoryProvider,
            Provider<CoroutineContextProvider> coroutineContextProvider,
            Provider<ReportService> reportHandlerProvider,
            Provider<AssistantEventLogEventHandler> logEventHandlerProvider) {
        // Nothing is resolved here; a null module or provider only fails once get() uses it.
        this.module = module;
        this.activityProvider = activityProvider;
        this.networkStateListenerProvider = networkStateListenerProvider;
        this.cloudConnectorFactoryProvider = cloudConnectorFactoryProvider;
        this.coroutineContextProvider = coroutineContextProvider;
        this.reportHandlerProvider = reportHandlerProvider;
        this.logEventHandlerProvider = logEventHandlerProvider;
    }

    /**
     * Six providers are resolved left to right. The first one that throws aborts the call before
     * the module is reached.
     */
    @Override
    public ShowReportsController get() {
        // The argument order follows the module method's parameters: activity, network state,
        // cloud connector factory, coroutine context, report service and log event handler.
        ShowReportsController result = module.provideShowReportsController(activityProvider.get(), networkStateListenerProvider.get(), cloudConnectorFactoryProvider.get(), coroutineContextProvider.get(), reportHandlerProvider.get(), logEventHandlerProvider.get());
        // This does not fire with the final ReportsModule, whose method always returns a new
        // ShowReportsControllerImpl.
        return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Takes ready-made dependencies, and reportService goes into the module's reportHandler
     * parameter.
     */
    public static ShowReportsController provideShowReportsController(ReportsModule instance,
            ShowReportsActivity activity, NetworkStateProvider networkStateListener,
            CloudConnectorFactory cloudConnectorFactory,
            CoroutineContextProvider coroutineContextProvider, ReportService reportService,
            AssistantEventLogEventHandler logEventHandler) {
        // No providers are involved, so the caller decides whether dependencies are shared between
        // the controllers it builds.
        return Preconditions.checkNotNull(instance.provideShowReportsController(activity, networkStateListener, cloudConnectorFactory, coroutineContextProvider, reportService, logEventHandler), "Cannot return null from a non-@Nullable @Provides method");
    }
}
