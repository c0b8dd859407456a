/*
 * Constructs three objects for the mid-report screen: a ConfigurationUiImpl, a
 * MidReportControllerImpl and a FirmwareUpdateController, each from the activity plus
 * collaborators passed in. The class is final and has no fields, and every method builds a new
 * instance, so each result depends only on its arguments. MidReportConfigurationFactory and
 * MidReportFirmwareUpdateControllerFactory call the first and third methods and null-check what
 * they get back.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudReportApi;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.cloud.ReportService;
import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolver;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.TouchDelegateRegistry;
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportActivity;
import ch.evvarix.nfcapp.ui.activities.mid.report.MidReportController;
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportControllerImpl;

import com.squareup.otto.Bus;

import java.util.concurrent.Executor;

public final class MidReportModule {

    /**
     * Same seven-argument wiring as the calibration and reset-and-restart modules; only the
     * activity type differs, and the arguments go to the constructor in parameter order.
     */
    public final ConfigurationUi provideMidReportConfiguration(MidReportActivity activity,
                                                  UiConfiguration uiModel,
                                                  DisplayParameterTranslator unitConverter,
                                                  ApplicationPreferences applicationPreferences,
                                                  ButtonActionResolver buttonActionResolver,
                                                  CoroutineContextProvider coroutineContextProvider,
                                                  TouchDelegateRegistry touchAreaManager) {
        return new ConfigurationUiImpl(activity, uiModel, unitConverter, applicationPreferences, buttonActionResolver, coroutineContextProvider, touchAreaManager);
    }

    /**
     * Combines network state, cloud connection and request API, coroutine context, an Otto event
     * bus, the report service and an analytics log handler into one controller for the activity.
     */
    public final MidReportController provideMidReportController(MidReportActivity activity,
                                                NetworkStateProvider networkStateListener,
                                                CloudConnectorFactory cloudConnectorFactory,
                                                CloudReportApi cloudRequestExecutor,
                                                CoroutineContextProvider coroutineContextProvider,
                                                ReportService reportHandler,
                                                Bus bus,
                                                AssistantEventLogEventHandler logEventHandler) {
        // Arguments follow the constructor's order, which puts bus before reportHandler although
        // this method's parameters list reportHandler first.
        return new MidReportControllerImpl(activity,
                networkStateListener,
                cloudConnectorFactory,
                cloudRequestExecutor,
                coroutineContextProvider,
                bus,
                reportHandler,
                logEventHandler);
    }

    /**
     * Differs from the calibration, reset-and-restart and scan versions only in the activity type;
     * it always constructs, so it never returns null.
     */
    public final FirmwareUpdateController provideFirmwareUpdateController(MidReportActivity activity, BluetoothConverterConnection converterManager, Executor executor) {
        return new FirmwareUpdateController(activity, converterManager, executor);
    }
}
