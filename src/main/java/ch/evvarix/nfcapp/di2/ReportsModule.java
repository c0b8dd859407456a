/*
 * Builds the objects that ShowReportsActivity depends on: a configuration UI, a reports controller
 * and a firmware update controller. Each method forwards its arguments, in order, to a constructor
 * and returns the new object, so the module caches and shares nothing. The class and its methods
 * are final, so these are exactly the objects that ReportsFirmwareUpdateControllerFactory and
 * ReportsModuleProvideConfigurationUiFactory hand out.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolver;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.TouchDelegateRegistry;
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity;
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsController;
import ch.evvarix.nfcapp.ui.activities.reports.states.ShowReportsControllerImpl;

import java.util.concurrent.Executor;

/**
 * Stateless, so the same instance can back every factory that takes a ReportsModule.
 */
public final class ReportsModule {

    /**
     * Same body as the other modules' provideConfigurationUi, with the ShowReportsActivity as the
     * first constructor argument.
     */
    public final ConfigurationUi provideConfigurationUi(ShowReportsActivity activity,
                                           UiConfiguration uiModel,
                                           DisplayParameterTranslator unitConverter,
                                           ApplicationPreferences applicationPreferences,
                                           ButtonActionResolver buttonActionResolver,
                                           CoroutineContextProvider coroutineContextProvider,
                                           TouchDelegateRegistry touchAreaManager){
        return new ConfigurationUiImpl(activity, uiModel, unitConverter, applicationPreferences, buttonActionResolver, coroutineContextProvider, touchAreaManager);
    }

    /**
     * Returns a ShowReportsControllerImpl typed as ShowReportsController. The ReportService, named
     * reportHandler here, goes in as the fifth constructor argument.
     */
    public final ShowReportsController provideShowReportsController(final ShowReportsActivity activity,
                                                  final NetworkStateProvider networkStateListener,
                                                  final CloudConnectorFactory cloudConnectorFactory,
                                                  final CoroutineContextProvider coroutineContextProvider,
                                                  final ReportService reportHandler,
                                                  final AssistantEventLogEventHandler logEventHandler){
        return new ShowReportsControllerImpl(activity, networkStateListener, cloudConnectorFactory, coroutineContextProvider, reportHandler, logEventHandler);
    }

    /**
     * Same construction as in ConfigurableWorkflowModule and TrendingModule; only the activity
     * type differs.
     */
    public final FirmwareUpdateController provideFirmwareUpdateController(final ShowReportsActivity activity, final BluetoothConverterConnection converterManager, final Executor executor){
        return new FirmwareUpdateController(activity, converterManager, executor);
    }
}
