/*
 * Contract for the model behind the configuration screen. It exposes an initial and a current
 * Configuration, a UiProfile of display parameters with value, title, unit and text lookups, a
 * state, a screen index, and edit-mode controls with save, undo and change detection.
 * ConfigurationActivity receives an implementation lazily through its members injector.
 * ConfigurationResultHandler reads getInitialConfiguration and getFilter and then calls
 * setConfigurations.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.UiConfiguration;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.ergon.android.util.binding.Binder;

public interface ConfigurationUi {
    Configuration getConfiguration();

    Configuration getInitialConfiguration();

    int getState();

    Object getParameterValue(DisplayParameter displayParameter);

    DeviceStatus getSelectedProfile();

    UiProfile getUiProfile();

    void refresh();

    void resetView();

    void setExpertMode(boolean isExpertMode);

    void updateButtonStates();

    String getParameterTitle(DisplayParameter parameter);

    String getUnitLabel(DisplayParameter parameter);

    void loadConfiguration(Configuration initialConfig, Configuration currentConfig, UiProfile uiProfile);

    void refreshModel();

    String getParameterText(DisplayParameter uiParameter);

    void applyUiState(DeviceStatus uiStateDefinition);

    boolean isEditable();

    void bindUi(Binder binder);

    boolean isInEditMode();

    void exitEditMode();

    void selectConfigurationScreen();

    void enterEditMode();

    void selectScreenIndex(int screenIndex);

    void save();

    void setConfiguration(Configuration configuration, Configuration editedConfiguration);

    void setParameterValue(DisplayParameter parameter, Object value);

    void showNotification(int msgId);

    void setUiProfile(UiProfile displayParameter);

    /**
     * The parameter type is the nested StateDefinition of ConfigurationUiImpl, so this interface
     * depends on that class.
     */
    void registerStateDefinition(DeviceStatus state, ConfigurationUiImpl.StateDefinition stateDefinition);

    /**
     * ConfigurationResultHandler calls this after an edit screen returns, with ALL_PROPERTIES as
     * configFilter and a list-based ConfigurationPropertyFilter as filter.
     */
    void setConfigurations(Configuration initialConfiguration, DevicePropertyFilter configFilter, DevicePropertyFilter filter);

    UiConfiguration getFilter();

    int getScreenIndex();

    boolean hasChanges();

    void undoChanges();

    void onStatusClicked();

    void showReadOnlyHint();

    void hideNotification();

    void setActive(boolean active);
}
