/*
 * Reacts to a configuration change by handing the new configuration to the UI model, then asking
 * the converter for the current display value of each profile parameter that defines a
 * display-value function.
 */
package ch.evvarix.nfcapp.model.config.impl;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.config.ConfigurationListener;
import ch.evvarix.nfcapp.model.config.UiConfiguration;

public final class DisplayValueUpdater implements ConfigurationListener {

	private final UiConfiguration configurationUiModel;
	private final DisplayValueConverter changeSetCalculator;

	public DisplayValueUpdater(final UiConfiguration configurationUiModel, DisplayValueConverter changeSetCalculator) {
		this.configurationUiModel = configurationUiModel;
		this.changeSetCalculator = changeSetCalculator;
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		// update configuration of the ui model
		configurationUiModel.setConfiguration(configuration);

		// Runs after setConfiguration, so the model already holds the new configuration;
		// parameters whose display-value function is null are skipped.
		configurationUiModel.getUiProfile().getParameters().stream()
				.filter(dp -> dp.getGetDisplayValue() != null)
				.forEach(p -> changeSetCalculator.currentDisplayValue(p, configuration));
	}
}
