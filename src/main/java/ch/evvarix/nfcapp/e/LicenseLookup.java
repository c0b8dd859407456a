/*
 * Finds the firmware license for a configuration, or tells whether one exists.
 */
package ch.evvarix.nfcapp.e;

import ch.evvarix.nfcapp.model.config.Configuration;

public interface LicenseLookup {
    boolean hasLicense(Configuration configuration);
    FirmwareLicense findLicense(Configuration configuration);
}
