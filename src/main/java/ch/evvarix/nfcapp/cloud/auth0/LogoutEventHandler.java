/*
 * Turns LOG_OUT status events on the Otto bus into AUTH0_ERROR entries in the assistant event log.
 * The constructor registers an anonymous subscriber. On each StatusInfo whose status is
 * SyncState.LOG_OUT, that subscriber reads the logoutException field and passes it to the log
 * handler, using a generic exception when none was set. To get the real cause logged, code that
 * knows why a logout happened must call setLogoutException before the LOG_OUT status is posted.
 */
package ch.evvarix.nfcapp.cloud.auth0;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.e.SyncState;
import ch.evvarix.nfcapp.ui.activities.StatusInfo;
import ch.evvarix.nfcapp.ui.activities.UiMarker;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogoutEventHandler {

    /**
     * Cause to report on the next LOG_OUT event. It is not cleared after being logged, so every
     * later LOG_OUT reports the same exception until setLogoutException replaces it.
     */
    @Nullable
    private LogoutException logoutException;

    public LogoutEventHandler(Bus eventBus, AssistantEventLogEventHandler logEventHandler) {

        Intrinsics.checkNotNullParameter(eventBus, "eventBus");
        Intrinsics.checkNotNullParameter(logEventHandler, "logEventHandler");

        eventBus.register( new UiMarker() {

            @Subscribe
            public void onEvent(@NotNull StatusInfo event) {

                Intrinsics.checkNotNullParameter(event, "event");

                if (event.getStatus() == SyncState.LOG_OUT) {

                    LogoutException logoutException = getLogoutException();
                    if (logoutException == null) {
                        // Fallback so the log handler always receives a non-null exception, even
                        // when no cause was recorded.
                        logoutException = new LogoutException("Logout by system due to unknown reason");
                    }

                    logEventHandler.onEventError(AssistantEventLogEntry.EventId.AUTH0_ERROR, logoutException);
                }
            }
        } );
    }

    @Nullable
    public final LogoutException getLogoutException() {
        return this.logoutException;
    }

    public final void setLogoutException(@Nullable LogoutException logoutException) {
        this.logoutException = logoutException;
    }
}
