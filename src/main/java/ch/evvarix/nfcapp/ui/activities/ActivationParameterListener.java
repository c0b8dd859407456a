/*
 * A button action for a configuration display parameter that is always offered and, when pressed,
 * opens the activation screen for a result, passing the original configuration.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;

import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.ui.activities.mid.activation.MidActivationNavigator;

final class ActivationParameterListener implements DisplayParameter.ButtonActionHandler {
	public ActivationParameterListener() {
	}

	@Override
	public boolean isAvailable(final Activity activity, final Configuration originalConfig, final Configuration editedConfig) {
		return true;
	}

	@Override
	public void perform(final Activity activity, final Configuration originalConfig, final Configuration editedConfig) {
		// Only originalConfig is handed on; editedConfig is not used here.
		MidActivationNavigator.startForResult(activity, originalConfig);
	}
}
