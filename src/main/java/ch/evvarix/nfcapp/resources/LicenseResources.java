/*
 * Gathers the string resource ids of the four licence states as int constants copied from R. The
 * private constructor keeps the class from being instantiated.
 */
package ch.evvarix.nfcapp.resources;

import de.trox.flowcheck.R;

/**
 * Texts of the release code (licence) states.
 */
public final class LicenseResources {
    public static final int licenseOk = R.string.license_state_ok;
    public static final int licenseExpired = R.string.license_state_expired;
    public static final int licenseIncomplete = R.string.license_state_incomplete;
    public static final int licenseWrongCode = R.string.license_state_wrong_code;

    private LicenseResources() {
    }
}
