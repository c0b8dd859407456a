/*
 * Contract for computing one overall Severity from a given configuration.
 */
package ch.evvarix.nfcapp.ui.activities;

import ch.evvarix.nfcapp.e.Severity;
import ch.evvarix.nfcapp.model.config.Configuration;

public interface GlobalHealthProvider {
    Severity getGlobalHealthStatus(Configuration configuration);
}
