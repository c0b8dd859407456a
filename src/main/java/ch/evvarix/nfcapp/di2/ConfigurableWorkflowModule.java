/*
 * Builds the objects that ConfigurableWorkflowActivity needs: a firmware update controller, a
 * workflow controller and a configuration UI. Each method constructs a new instance from its
 * arguments and keeps nothing, so the module holds no state between calls. The class and every
 * method are final, so the factories in this package get exactly the objects built here and never
 * null.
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
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowController;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.state.ConfigurableWorkflowControllerImpl;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.TouchDelegateRegistry;
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater;

import java.util.concurrent.Executor;

/**
 * Has no fields, so one instance can serve any number of factories without calls affecting each
 * other.
 */
public final class ConfigurableWorkflowModule {

    /**
     * The activity, connection and executor go to the constructor unchanged and in the same order.
     */
    public final FirmwareUpdateController provideFirmwareUpdateController(final ConfigurableWorkflowActivity activity, final BluetoothConverterConnection converterManager, final Executor executor){
        return new FirmwareUpdateController(activity, converterManager, executor);
    }

    /**
     * Returns a ConfigurableWorkflowControllerImpl typed as ConfigurableWorkflowController, so
     * callers see only that type's methods.
     */
    public final ConfigurableWorkflowController provideWorkflowController(
            final ConfigurableWorkflowActivity activity,
            final NetworkStateProvider networkStateListener,
            final CyclicConfigurationUpdater cyclicConfigurationUpdater,
            final CloudConnectorFactory cloudConnectorFactory,
            AssistantEventLogEventHandler assistantEventLogEventHandler){
        return new ConfigurableWorkflowControllerImpl(
                activity,
                networkStateListener,
                cyclicConfigurationUpdater,
                cloudConnectorFactory,
                assistantEventLogEventHandler
        );
    }

    /**
     * Builds ConfigurationUiImpl from the activity plus six collaborators; ReportsModule,
     * TrendingModule and ConfigurationModule construct it the same way, each with its own activity
     * type as the first argument.
     */
    public final ConfigurationUi provideConfigurationUi(ConfigurableWorkflowActivity activity,
                                           UiConfiguration uiModel,
                                           DisplayParameterTranslator unitConverter,
                                           ApplicationPreferences applicationPreferences,
                                           ButtonActionResolver buttonActionResolver,
                                           CoroutineContextProvider coroutineContextProvider,
                                           TouchDelegateRegistry touchAreaManager){
        return new ConfigurationUiImpl(activity, uiModel, unitConverter, applicationPreferences, buttonActionResolver, coroutineContextProvider, touchAreaManager);
    }
}
