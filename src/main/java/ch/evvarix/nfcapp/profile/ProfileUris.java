/*
 * Maps a profile file name and its source to a content Uri. Built-in profiles resolve under the
 * "profiles/" asset path, and external ones through the directory content provider.
 */
package ch.evvarix.nfcapp.profile;

import android.net.Uri;

import ch.ergon.android.util.AssetContentProvider;
import ch.ergon.android.util.saf.EvvarixDirectoryContentProvider;

import kotlin.NoWhenBranchMatchedException;

public final class ProfileUris {

    public static final ProfileUris INSTANCE = new ProfileUris();

    private ProfileUris() {
    }

    public static final Uri uriFor(String name, DeviceProfile.DeviceProfileSource source) {
        // An empty name yields null rather than a Uri; a null name throws NullPointerException
        // here.
        if (name.length() == 0) {
            return null;
        }
        Uri uri;
        switch (source) {
            case BUILT_IN:
                uri = AssetContentProvider.buildUri("profiles/" + name);
                break;
            case EXTERNAL_STORAGE:
                uri = EvvarixDirectoryContentProvider.Companion.buildUri(name);
                break;
            // Not reached for the two current sources; a null source already throws
            // NullPointerException at the switch.
            default:
                throw new NoWhenBranchMatchedException();
        }
        return uri;
    }

}
