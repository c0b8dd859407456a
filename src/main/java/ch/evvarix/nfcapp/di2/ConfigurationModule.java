/*
 * Builds the helper and UI objects used by ConfigurationActivity: a ConfigurableMenuHelper around
 * a DeviceProfileLoader, and a ConfigurationUiImpl from the activity and six collaborators. Each
 * method returns a new object, and the module keeps no state.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.CoroutineContextProvider;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.profile.DisplayParameterTranslator;
import ch.evvarix.nfcapp.ui.activities.ButtonActionResolver;
import ch.evvarix.nfcapp.ui.activities.ConfigurableMenuHelper;
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.TouchDelegateRegistry;

/**
 * Neither the class nor its package-private methods are final. A subclass in this package can
 * therefore replace what ConfigurableMenuHelperFactory receives.
 */
public class ConfigurationModule {

    /**
     * The loader passes straight to the ConfigurableMenuHelper constructor, with no check here.
     */
    ConfigurableMenuHelper provideConfigurableMenuHelper(DeviceProfileLoader profileLoader){
        return new ConfigurableMenuHelper(profileLoader);
    }

    /**
     * The argument order matches the ConfigurationUiImpl constructor exactly, with the activity
     * first.
     */
    ConfigurationUi provideConfigurationUi(ConfigurationActivity activity,
                              UiConfiguration uiModel,
                              DisplayParameterTranslator unitConverter,
                              ApplicationPreferences applicationPreferences,
                              ButtonActionResolver buttonActionResolver,
                                           CoroutineContextProvider coroutineContextProvider,
                                           TouchDelegateRegistry touchAreaManager){
        return new ConfigurationUiImpl(activity, uiModel, unitConverter, applicationPreferences, buttonActionResolver, coroutineContextProvider, touchAreaManager);
    }
}
