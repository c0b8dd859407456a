/*
 * Reports a configuration's overall severity by loading it into the UI model and reading its label
 * provider's default text.
 */
package ch.evvarix.nfcapp.ui.activities;

import androidx.annotation.Keep;

import ch.evvarix.nfcapp.e.Severity;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.UiConfiguration;

@Keep
public class HealthStatusProviderImpl implements GlobalHealthProvider {

    private final UiConfiguration configurationUiModel;

    public HealthStatusProviderImpl(UiConfiguration configurationUiModel) {
        this.configurationUiModel = configurationUiModel;
    }

    @Override
    public Severity getGlobalHealthStatus(Configuration configuration) {
        // Overwrites the model's configuration, which stays set afterwards.
        configurationUiModel.setConfiguration(configuration);
        return configurationUiModel.getLabelProvider().getDefaultText();
    }
}
