/*
 * Builds the firmware-update controller, the configuration UI and the activation presenter for the
 * MID activation activity. Each is built from the activity plus collaborators that the caller
 * supplies. The methods keep no state between calls, and each returns a newly constructed object.
 * MidUiFactory reaches createConfigurationUi and MidActivationPresenterFactory reaches
 * createMidActivationPresenter, and both wrap the result in a non-null check. The methods are
 * package-private, so those callers have to stay in this package.
 */
package ch.evvarix.nfcapp.di2;

import android.os.Handler;
import android.os.Looper;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater;
import ch.evvarix.nfcapp.update.ReadConfigurationTask;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudReportApi;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolver;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.TouchDelegateRegistry;
import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationActivity;
import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationController;
import ch.evvarix.nfcapp.ui.activities.mid.activation.flow.MidActivationPresenter;

import com.squareup.otto.Bus;

import java.util.concurrent.Executor;

/**
 * The class has no fields, so one instance can be shared by every caller without any interaction
 * between calls.
 */
public class MidActivationModule {

    /**
     * Builds the same kind of FirmwareUpdateController as ActivityUiModule does, but takes the MID
     * activation activity.
     */
    FirmwareUpdateController createFirmwareUpdateController(
            final MidActivationActivity activity, BluetoothConverterConnection converterManager, Executor executor) {
        return new FirmwareUpdateController(activity, converterManager, executor);
    }

    /**
     * Mirrors ActivityUiModule.createConfigurationUi with MidActivationActivity as the activity
     * argument. The other six arguments keep their order.
     */
    ConfigurationUi createConfigurationUi(
            final MidActivationActivity activity, final UiConfiguration uiModel,
            final DisplayParameterTranslator unitConverter, final ApplicationPreferences applicationPreferences,
            final ButtonActionResolver buttonActionResolver, final CoroutineContextProvider coroutineContextProvider,
            final TouchDelegateRegistry touchAreaManager) {
        // A constructor call cannot yield null, so MidUiFactory's null check never fires for this
        // method.
        return new ConfigurationUiImpl(activity, uiModel, unitConverter, applicationPreferences, buttonActionResolver,
                coroutineContextProvider, touchAreaManager);
    }

    /**
     * The MidActivationPresenter constructor takes the Bus argument before the updater and the
     * read task, which differs from this parameter list. Keep both orders in step when editing
     * either side.
     */
    MidActivationController createMidActivationPresenter(final MidActivationActivity activity,
                                                         final NetworkStateProvider networkStateProvider,
                                                         final CloudConnectorFactory factory,
                                                         final CloudReportApi cloudReportApi,
                                                         final CoroutineContextProvider coroutineContextProvider,
                                                         final CyclicConfigurationUpdater cyclicConfigurationUpdater,
                                                         final ReadConfigurationTask readConfigurationTask,
                                                         final Bus eventBus,
                                                         final AssistantEventLogEventHandler logEventHandler) {
        // A new Handler bound to the main looper is created on every call. Anything the presenter
        // posts through it runs on the UI thread, whichever thread calls this method. The Handler
        // is not a parameter, so callers cannot substitute it.
        return new MidActivationPresenter(activity, networkStateProvider, factory, cloudReportApi, coroutineContextProvider, eventBus, cyclicConfigurationUpdater, readConfigurationTask, new Handler(Looper.getMainLooper()), logEventHandler);
    }

}
