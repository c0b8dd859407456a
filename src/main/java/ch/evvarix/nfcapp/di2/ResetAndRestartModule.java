/*
 * Constructs three objects for the reset-and-restart screen: a ConfigurationUiImpl, a
 * ResetAndRestartControllerImpl and a FirmwareUpdateController, each from the activity and the
 * collaborators passed in. The class is final and has no fields, and each method is public final
 * and constructs on every call, so nothing is shared between results. The three factories in this
 * package call these methods and null-check their results.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolver;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.TouchDelegateRegistry;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartController;
import ch.evvarix.nfcapp.ui.activities.resetandrestart.impl.ResetAndRestartControllerImpl;
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater;

import java.util.concurrent.Executor;

public final class ResetAndRestartModule {

    /**
     * Passes the activity and the six shared collaborators to the constructor unchanged and in
     * parameter order, as the calibration and mid-report modules do.
     */
    public final ConfigurationUi provideResetAndRestartConfiguration(ResetAndRestartActivity andRestartActivity,
                                                        UiConfiguration uiModel,
                                                        DisplayParameterTranslator unitConverter,
                                                        ApplicationPreferences applicationPreferences,
                                                        ButtonActionResolver buttonActionResolver,
                                                        CoroutineContextProvider coroutineContextProvider,
                                                        TouchDelegateRegistry touchAreaManager) {
        return new ConfigurationUiImpl(andRestartActivity, uiModel, unitConverter, applicationPreferences, buttonActionResolver, coroutineContextProvider, touchAreaManager);
    }

    /**
     * Unlike the mid-report controller, this one takes no bus, report service or coroutine
     * context, only network state, a cloud connector factory, the cyclic configuration updater and
     * the log handler.
     */
    public final ResetAndRestartController provideResetAndRestartController(ResetAndRestartActivity activity,
                                                NetworkStateProvider networkStateListener,
                                                CloudConnectorFactory cloudConnectorFactory,
                                                CyclicConfigurationUpdater cyclicConfigurationUpdater,
                                                AssistantEventLogEventHandler logEventHandler) {
        // Arguments keep the method's own parameter order.
        return new ResetAndRestartControllerImpl(activity,
                networkStateListener,
                cloudConnectorFactory,
                cyclicConfigurationUpdater,
                logEventHandler);
    }

    /**
     * Always constructs, so it never returns null; only the activity type differs from the other
     * modules' versions.
     */
    public final FirmwareUpdateController provideFirmwareUpdateController(ResetAndRestartActivity andRestartActivity, BluetoothConverterConnection converterManager, Executor executor) {
        return new FirmwareUpdateController(andRestartActivity, converterManager, executor);
    }
}
