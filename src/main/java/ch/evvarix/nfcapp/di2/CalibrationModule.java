/*
 * Holds two construction recipes for the calibration screen, one wiring seven collaborators into a
 * ConfigurationUiImpl and one building a FirmwareUpdateController from the activity, a Bluetooth
 * converter connection and an executor. The class has no fields and both methods are
 * package-private and construct on every call, so results depend only on the arguments.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolver;
import ch.evvarix.nfcapp.ui.activities.CalibrationActivity;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.TouchDelegateRegistry;

import java.util.concurrent.Executor;

public class CalibrationModule {

    /**
     * CalibrationConfigurationFactory.provideInstance calls this with its resolved values in this
     * parameter order, and the constructor receives them unchanged in that same order.
     */
    ConfigurationUi provideCalibrationConfiguration(CalibrationActivity activity,
                                                    UiConfiguration uiModel,
                                                    DisplayParameterTranslator unitConverter,
                                                    ApplicationPreferences preferences,
                                                    ButtonActionResolver buttonActionResolver,
                                                    CoroutineContextProvider coroutineContextProvider,
                                                    TouchDelegateRegistry touchAreaManager) {
        return new ConfigurationUiImpl(activity, uiModel, unitConverter, preferences, buttonActionResolver, coroutineContextProvider, touchAreaManager);
    }

    /**
     * Always constructs, so it never returns null; the executor is handed through untouched.
     */
    FirmwareUpdateController provideFirmwareUpdateController(CalibrationActivity activity, BluetoothConverterConnection converterManager, Executor executor) {
        return new FirmwareUpdateController(activity, converterManager, executor);
    }
}
