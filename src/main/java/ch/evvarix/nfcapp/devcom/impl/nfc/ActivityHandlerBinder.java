/*
 * Keeps one NFC ConnectionHandler per started activity, driven by application-wide lifecycle
 * callbacks. A handler is created on start, enabled on resume, disabled on pause and dropped on
 * stop. Nothing happens until registerCallbacks has been called with the Application.
 */
package ch.evvarix.nfcapp.devcom.impl.nfc;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ch.ergon.android.util.AppLog.TaggedLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;

public final class ActivityHandlerBinder {

    private final ConnectionHandlerProvider connectionHandlerProvider;

    private final TaggedLogger logger = new TaggedLogger(ActivityHandlerBinder.class);

    /**
     * Keyed by activity instance; an entry lives from onActivityStarted until onActivityStopped.
     */
    private final HashMap<Activity, ConnectionHandler> handlers = new HashMap<>();

    public ActivityHandlerBinder(@NotNull ConnectionHandlerProvider connectionHandlerProvider) {
        this.connectionHandlerProvider = connectionHandlerProvider;
    }

    public void attachHandler(@NotNull Activity activity) {
        ConnectionHandler connectionHandler = connectionHandlerProvider.createHandler(activity);
        // A second attach for the same activity replaces the stored handler without disabling the
        // earlier one.
        handlers.put(activity, connectionHandler);
        logger.debug("attach " + connectionHandler.getName() + " to " + activity.getClass().getSimpleName());
    }

    public void detachHandler(@NotNull Activity activity) {
        // Removes without disabling; Android pauses an activity before stopping it, so the handler
        // has already been disabled by then.
        ConnectionHandler connectionHandler = handlers.remove(activity);
        logger.debug("detached " + (connectionHandler != null ? connectionHandler.getName() : null) + " from " + activity.getClass().getSimpleName());
    }

    public void disableHandler(@NotNull Activity activity) {
        // For an activity with no stored handler this does nothing but log null as the name.
        ConnectionHandler connectionHandler = handlers.get(activity);
        if (connectionHandler != null) {
            connectionHandler.disable();
        }
        logger.debug("disabled " + (connectionHandler != null ? connectionHandler.getName() : null) + " for " + activity.getClass().getSimpleName());
    }

    public void enableHandler(@NotNull Activity activity) {
        // A missing handler is the same no-op as in disableHandler.
        ConnectionHandler connectionHandler = handlers.get(activity);
        if (connectionHandler != null) {
            connectionHandler.enable();
        }
        logger.debug("enabled " + (connectionHandler != null ? connectionHandler.getName() : null) + " for " + activity.getClass().getSimpleName());
    }

    public void registerCallbacks(@NotNull Application application) {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * The three empty callbacks exist only to satisfy the interface.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NotNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(@NotNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NotNull Activity activity) {
            disableHandler(activity);
        }

        @Override
        public void onActivityResumed(@NotNull Activity activity) {
            enableHandler(activity);
        }

        @Override
        public void onActivitySaveInstanceState(@NotNull Activity activity, @NotNull Bundle outState) {
        }

        @Override
        public void onActivityStarted(@NotNull Activity activity) {
            attachHandler(activity);
        }

        @Override
        public void onActivityStopped(@NotNull Activity activity) {
            detachHandler(activity);
        }
    };

}
