/*
 * Watches activity lifecycle events and acts each time an activity resumes while any preference
 * flag is enabled. At that point it checks whether the app holds a persisted read and write grant
 * on the profile folder stored in the preferences. If the grant is missing, it starts
 * RequestDebugPermissionsActivity to ask for it. Nothing happens until register is called with the
 * Application. The callbacks object is built once in the constructor, and only its resume callback
 * does any work; the others only check their arguments for null.
 */
package ch.evvarix.nfcapp.application;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Bundle;

import ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsActivity;
import ch.ergon.android.util.AppLog.TaggedLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class DirectoryPermissionManager {
    public static final Companion Companion = new Companion(null);
    private static final TaggedLogger log = new TaggedLogger(DirectoryPermissionManager.class);
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private ApplicationPreferences prefs;

    public DirectoryPermissionManager(ApplicationPreferences applicationPreferences) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(applicationPreferences, "prefs");
        this.prefs = applicationPreferences;
        // The anonymous callbacks reach the outer instance through
        // DirectoryPermissionManager.this, so the preferences are read fresh on every resume.
        this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bundle, "outState");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
                // Without this exclusion, resuming the request activity while the grant is still
                // missing would start that activity again.
                if (!(activity instanceof RequestDebugPermissionsActivity) && DirectoryPermissionManager.this.getPrefs().isAnyFlagEnabled()) {
                    DirectoryPermissionManager.this.requestPermissionsIfMissing(activity);
                }
            }
        };
    }

    /**
     * A grant counts only when its Uri equals the folder Uri and it allows both reading and
     * writing; a read-only grant on the same folder does not match.
     */
    private final boolean matchesPermission(UriPermission uriPermission, Uri uri) {
        return kotlin.jvm.internal.Intrinsics.areEqual(uriPermission.getUri(), uri) && uriPermission.isReadPermission() && uriPermission.isWritePermission();
    }

    /**
     * The request screen is started only while the grant is missing, and it is started again on
     * every such call.
     */
    public final void requestPermissionsIfMissing(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        if (!hasReadWritePermission(context)) {
            RequestDebugPermissionsActivity.Companion.start(context);
        }
    }

    public final ApplicationPreferences getPrefs() {
        return this.prefs;
    }

    public final boolean hasReadWritePermission(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        Uri profileFolderUri = this.prefs.getProfileFolderUri();
        log.debug("evvarixDirectoryUri = " + profileFolderUri);
        // When no folder has been chosen there is nothing to match, so the check fails and callers
        // will ask for permission.
        if (profileFolderUri == null) {
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(contentResolver, "context.contentResolver");
        List<UriPermission> persistedUriPermissions = contentResolver.getPersistedUriPermissions();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(persistedUriPermissions, "context.contentResolver.persistedUriPermissions");
        // z starts as true and is set to false only when the list is empty or runs out without a
        // match.
        boolean z = true;
        if (!(persistedUriPermissions instanceof Collection) || !persistedUriPermissions.isEmpty()) {
            Iterator<UriPermission> it = persistedUriPermissions.iterator();
            UriPermission uriPermission;
            // Stops at the first matching grant. For example, with a read-only grant and then a
            // read-write grant on the folder, the first fails and the second matches, so the
            // result is true. A single read-write grant on a different folder runs out and gives
            // false.
            do {
                if (!it.hasNext()) {
                    z = false;
                    break;
                }
                uriPermission = it.next();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(uriPermission, "it");
            } while (!matchesPermission(uriPermission, profileFolderUri));
        } else {
            z = false;
        }
        log.debug("hasReadWritePermission = " + z);
        return z;
    }

    public final void register(Application application) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(application, "application");
        application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
    }

    /**
     * Empty companion holder with no members.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
