/*
 * Supplies the profile folder location and the legacy-mode and cache switches.
 */
package ch.evvarix.nfcapp.profile;

import android.net.Uri;

public interface ProfileSettings {
    Uri getProfileFolderUri();

    boolean isLegacyMode();

    boolean isCacheEnabled();
}
