/*
 * Chooses the MpLogin to use for a device configuration, in a fixed order of preference. A license
 * found for the configuration that has the ElevatedAccess feature wins. Otherwise the login
 * supplied by the device capabilities is used, if there is one. Otherwise the result is DEFAULT.
 */
package ch.evvarix.nfcapp.devcom.impl;

import ch.evvarix.nfcapp.assistantlog.DeviceCapabilities;
import ch.evvarix.nfcapp.e.FirmwareLicense;
import ch.evvarix.nfcapp.e.LicenseLookup;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.ergon.android.util.AppLog.TaggedLogger;

public final class MpLoginProvider {

    private static final TaggedLogger LOG = new TaggedLogger(MpLoginProvider.class);

    public static final Companion Companion = new Companion();

    private final LicenseLookup releaseCodeRegistry;
    private final DeviceCapabilities settings;

    public MpLoginProvider(LicenseLookup releaseCodeRegistry, DeviceCapabilities settings) {
        this.releaseCodeRegistry = releaseCodeRegistry;
        this.settings = settings;
    }

    public final MpLogin resolveLogin(Configuration configuration) {
        FirmwareLicense entry = this.releaseCodeRegistry.findLicense(configuration);
        MpLogin key = this.settings.getCommunicationChannel();

        MpLogin result;
        // Example: a license exists but lacks ElevatedAccess, and getCommunicationChannel returns
        // null, so DEFAULT is returned. A null license goes straight to the custom-login check.
        if (entry != null && entry.hasFeature("ElevatedAccess")) {
            LOG.debug("Using MP login with elevated access");
            result = MpLogin.ELEVATED_ACCESS;
        } else if (key != null) {
            LOG.debug("Using custom MP login");
            result = key;
        } else {
            LOG.debug("Using default MP login");
            result = MpLogin.DEFAULT;
        }

        return result;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
