/*
 * Keeps the logging switches in step with the application preferences. initialize applies the
 * current values and registers a change listener that reapplies them on every preference change.
 * It then installs a ShowLogListener as AppLog's state listener.
 */
package ch.ergon.android.util;

import android.content.Context;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.application.DirectoryPermissionManager;
import ch.ergon.android.util.saf.SafFile;

import kotlin.Unit;

public final class LogSettingsController extends LoggingController
{
    private final Context context;
    private final ApplicationPreferences preferences;
    private final DirectoryPermissionManager permissionChecker;

    public LogSettingsController(Context context, ApplicationPreferences applicationPreferences, DirectoryPermissionManager debugPermissionChecker)
    {
        super(context);
        this.context = context;
        this.preferences = applicationPreferences;
        this.permissionChecker = debugPermissionChecker;
    }

    /**
     * Static entry used by the preference change callback registered in initialize.
     */
    public static final void updateFlagsCallback(LogSettingsController obj) {
        obj.updateFlags();
    }

    private final ShowLogListener createListener(Context context, ApplicationPreferences applicationPreferences) {
        return new ShowLogListener(context, applicationPreferences);
    }

    private final void updateFlags() {
        boolean booleanValue = this.preferences.isFileLoggingEnabled();
        setInterfaceLoggingEnabled(this.preferences.isLogcatDebugLoggingEnabled());
        // the appenders write into the folder the log screen reads
        SafFile.setLogRootUri(this.preferences.getProfileFolderUri());
        // File logging is enabled only when the preference is on and the folder permission check
        // passes, so a revoked permission turns it off at the next update.
        setFileLoggingEnabled(booleanValue && this.permissionChecker.hasReadWritePermission(this.context));
    }

    public final void initialize() {
        updateFlags();
        // re-evaluate the flags whenever the preferences change
        this.preferences.registerChangeListener(() -> {
            updateFlagsCallback(this);
            return Unit.INSTANCE;
        });
        // Replaces AppLog's default listener, so profile errors and enable requests are routed to
        // ShowLogListener.
        AppLog.instance.setListener(createListener(this.context, this.preferences));
    }

}
