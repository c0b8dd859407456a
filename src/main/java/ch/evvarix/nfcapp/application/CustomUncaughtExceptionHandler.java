/*
 * Crash handler that logs an uncaught exception, reports it to analytics and relaunches the app at
 * its splash screen. It then passes the exception on to whichever default handler was installed
 * before it.
 */
package ch.evvarix.nfcapp.application;

import android.content.Context;
import android.content.Intent;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.ui.activities.SplashScreenActivity;
import ch.ergon.android.util.AppLog.TaggedLogger;

import com.google.common.base.Preconditions;

public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final TaggedLogger log = new TaggedLogger(CustomUncaughtExceptionHandler.class);
    private final AssistantEventLogEventHandler analytics;
    private final Context context;
    /**
     * Set when the object is built, before the constructor body runs, so it holds the handler that
     * was the default before this one is installed.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public CustomUncaughtExceptionHandler(Context context, AssistantEventLogEventHandler analytics) {
        // Throws IllegalStateException if that earlier handler is already an instance of this
        // class, so two of these handlers never forward to each other.
        Preconditions.checkState(!(this.defaultHandler instanceof CustomUncaughtExceptionHandler), "CustomUncaughtExceptionHandler instances must not be nested, but Thread.getDefaultUncaughtExceptionHandler() is already an instance of CustomUncaughtExceptionHandler");
        this.context = context;
        this.analytics = analytics;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        try {
            log.errorMessage("Uncaught exception: " + th.getMessage());
            this.analytics.onError(th);
            // Restart at the splash screen
            Intent intent = new Intent(this.context, SplashScreenActivity.class);
            // NEW_TASK is required when an activity is started from a non-activity Context.
            // Combined with CLEAR_TASK, it removes the old task's activities so the splash screen
            // starts a fresh stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.context.startActivity(intent);
        } catch (Throwable unused) {
            // Reached when logging, reporting or relaunching throws. That new error is dropped,
            // and the original exception still goes to the earlier handler.
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
            if (uncaughtExceptionHandler == null) {
                return;
            }
            uncaughtExceptionHandler.uncaughtException(thread, th);
            return;
        }
        // After a successful relaunch the original exception is forwarded as well; when there is
        // no earlier handler, the method just returns.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
        if (uncaughtExceptionHandler == null) {
            return;
        }
        uncaughtExceptionHandler.uncaughtException(thread, th);
    }
}
