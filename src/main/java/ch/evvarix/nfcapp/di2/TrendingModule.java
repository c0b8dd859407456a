/*
 * Builds the objects that TrendingActivity uses: a TrendingPresenter, a configuration UI and a
 * firmware update controller. Each method passes its arguments, in order, to a constructor and
 * returns the new object. The module holds no fields, so calls do not affect one another.
 * TrendingModuleProvideConfigurationUiFactory and TrendingFirmwareUpdateControllerFactory call the
 * UI and controller methods.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.devcom.impl.converter.BluetoothConverterConnection;
import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.model.config.impl.DisplayValueConverter;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolver;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.FirmwareUpdateController;
import ch.evvarix.nfcapp.ui.activities.TouchDelegateRegistry;
import ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity;
import ch.evvarix.nfcapp.ui.activities.trending.TrendingPresenter;
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater;

import java.util.concurrent.Executor;

/**
 * Builds the trending screen objects. Unlike ReportsModule, neither the class nor its methods are
 * final, and the methods are package-private. Only code in ch.evvarix.nfcapp.di2, where the
 * factories live, can call or override them.
 */
public class TrendingModule {

    /**
     * The presenter gets a CyclicConfigurationUpdater, a DisplayValueConverter and a
     * ConfigurationFactory; the module checks none of them for null.
     */
    TrendingPresenter provideTrendingPresenter(CyclicConfigurationUpdater cyclicConfigurationUpdater, DisplayValueConverter displayValueConverter, ConfigurationFactory modelFactory){
        return new TrendingPresenter(cyclicConfigurationUpdater, displayValueConverter, modelFactory);
    }

    /**
     * Same ConfigurationUiImpl construction as the other modules, with a TrendingActivity as the
     * first argument.
     */
    ConfigurationUi provideConfigurationUi(TrendingActivity activity,
                              UiConfiguration uiModel,
                              DisplayParameterTranslator unitConverter,
                              ApplicationPreferences applicationPreferences,
                              ButtonActionResolver buttonActionResolver,
                              CoroutineContextProvider coroutineContextProvider,
                                           TouchDelegateRegistry touchAreaManager){
        return new ConfigurationUiImpl(activity, uiModel, unitConverter, applicationPreferences, buttonActionResolver, coroutineContextProvider, touchAreaManager);
    }
    
    /**
     * Each call creates a separate controller, even when the same activity, connection and
     * executor are passed again.
     */
    FirmwareUpdateController provideFirmwareUpdateController(final TrendingActivity activity, final BluetoothConverterConnection converterManager, final Executor executor){
        return new FirmwareUpdateController(activity, converterManager, executor);
    }
}
