/*
 * Tracks in SharedPreferences whether each named profile file is unchanged since it was last
 * marked up to date. markUpToDate stores the file's current last-modified time under the profile
 * name, and isUpToDate compares the stored value with the current one. markStale stores -1, the
 * value a missing entry reads as. markUpToDate and isUpToDate first wipe all entries when the
 * stored app version name differs.
 */
package ch.evvarix.nfcapp.profile;

import android.content.SharedPreferences;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import ch.ergon.android.util.AppLog.TaggedLogger;
import ch.ergon.android.util.saf.SafTools;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ProfileUpdateTracker {
    public static final Companion Companion = new Companion(null);
    private static final TaggedLogger LOG = new TaggedLogger(ProfileUpdateTracker.class);
    private final String appVersionName;
    private final SafTools safTools;
    private final ProfileSettings settings;
    private final SharedPreferences sharedPreferences;

    public ProfileUpdateTracker(SharedPreferences sharedPreferences, String appVersionName, SafTools safTools, ProfileSettings settings) {
        this.sharedPreferences = sharedPreferences;
        this.appVersionName = appVersionName;
        this.safTools = safTools;
        this.settings = settings;
    }

    private final DocumentFile getProfileDocument() {
        Uri profileFolderUri = this.settings.getProfileFolderUri();
        // Null when no profile folder is configured, which leaves getLastModified at 0.
        return profileFolderUri != null ? this.safTools.fromTreeUri(profileFolderUri) : null;
    }

    // Yields 0 when no profile folder is set or the timestamp cannot be determined.
    private final long getLastModified(String profileName) {
        Long lastModified = null;
        long result = 0;
        DocumentFile profileDocument = getProfileDocument();
        if (profileDocument != null) {
            try {
                lastModified = this.safTools.getLastModified(profileDocument, profileName);
            } catch (Exception e) {
                // Errors are logged here rather than thrown, so callers never see a SafTools
                // failure.
                LOG.errorWithException(e, "failure determining lastModified of profile " + profileName);
            }
            if (lastModified != null) {
                result = lastModified.longValue();
            }
        }
        return result;
    }

    private final void clearIfVersionChanged() {
        if (!Intrinsics.areEqual(this.sharedPreferences.getString("APP_VERSION_NAME", null), this.appVersionName)) {
            // clear drops every profile mark along with the old version name before the new name
            // is written, all in one edit.
            this.sharedPreferences.edit().clear().putString("APP_VERSION_NAME", this.appVersionName).apply();
        }
    }

    public final void markUpToDate(String profileName) {
        clearIfVersionChanged();
        // Example: a file last modified at time T stores T, and if the file is rewritten later,
        // isUpToDate reads a different time and reports false. With no folder set, 0 is stored and
        // compares equal while that stays so.
        this.sharedPreferences.edit().putLong(profileName, getLastModified(profileName)).apply();
    }

    public final void markStale(String profileName) {
        this.sharedPreferences.edit().putLong(profileName, -1).apply();
    }

    public final boolean isUpToDate(String profileName) {
        clearIfVersionChanged();
        return this.sharedPreferences.getLong(profileName, -1) == getLastModified(profileName);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
