/*
 * Builds the objects that the digital-ownership workflow activity uses: a firmware-update
 * controller, a configuration UI and a workflow controller. Each one is built from the activity
 * plus collaborators that the caller passes in. The three methods share no state and can be called
 * in any order. Each call constructs a new object, so repeated calls never return the same
 * instance. DigitalOwnershipUiFactory and DigitalOwnershipWorkflowFactory reach
 * createConfigurationUi and createDigitalOwnershipWorkflow and wrap the result in a non-null
 * check.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.update.ReadConfigurationTask;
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
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowActivity;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.DigitalOwnershipWorkflowController;
import ch.evvarix.nfcapp.ui.activities.cloud.workflow.digitalownership.DigitalOwnershipWorkflowControllerImpl;

import java.util.concurrent.Executor;

/**
 * The class has no fields, so one instance can serve any number of calls from any caller.
 */
public final class ActivityUiModule {

  /**
   * Passes the activity, converter connection and executor to the FirmwareUpdateController
   * constructor in the order they arrive.
   */
  public final FirmwareUpdateController createFirmwareUpdateController(
      final DigitalOwnershipWorkflowActivity activity, BluetoothConverterConnection converterManager, Executor executor) {
    return new FirmwareUpdateController(activity, converterManager, executor);
  }

  /**
   * Supplies the workflow activity as ConfigurationUiImpl's activity argument, and keeps the other
   * six parameters in their incoming order. The result is a fresh instance and is never null.
   */
  public final ConfigurationUi createConfigurationUi(final DigitalOwnershipWorkflowActivity activity, final UiConfiguration uiModel, final DisplayParameterTranslator unitConverter, final ApplicationPreferences applicationPreferences, final ButtonActionResolver buttonActionResolver, final CoroutineContextProvider coroutineContextProvider, final TouchDelegateRegistry touchAreaManager) {
    return new ConfigurationUiImpl(activity, uiModel, unitConverter, applicationPreferences, buttonActionResolver, coroutineContextProvider, touchAreaManager);
  }

  /**
   * Forwards all six arguments unchanged to DigitalOwnershipWorkflowControllerImpl. Because this
   * is a constructor call, the null check in DigitalOwnershipWorkflowFactory can never trip for
   * this method.
   */
  public final DigitalOwnershipWorkflowController createDigitalOwnershipWorkflow(final DigitalOwnershipWorkflowActivity activity, final NetworkStateProvider networkStateListener, final CloudConnectorFactory cloudConnectorFactory, final ReadConfigurationTask readCommand, final CoroutineContextProvider coroutineContextProvider, final AssistantEventLogEventHandler logEventHandler) {
    return new DigitalOwnershipWorkflowControllerImpl(activity, networkStateListener, cloudConnectorFactory, readCommand, coroutineContextProvider, logEventHandler);
  }
}
