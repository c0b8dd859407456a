/*
 * Logs the user out of the cloud connection after a yes/no dialog. The dialog message counts the
 * GEN_REPORT requests stored for the currently connected user. Confirming runs the before
 * callback, logs each of those requests with a "logout" setting, calls the connector's logout(),
 * then runs the after callback. reportPendingOnSystemLogout() handles the logged-out-by-system
 * flag in ApplicationPreferences: it toasts the pending count across all stored users and clears
 * the flag once none remain. Dialog builders and toasts come from injectable function objects.
 */
package ch.evvarix.nfcapp.cloud;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.clouddb.CloudRequestRepository;
import ch.evvarix.nfcapp.clouddb.UserRepository;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import de.trox.flowcheck.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

public final class CloudLogoutHelper {

    private final CloudRequestRepository eventFacade;
    private final UserRepository userFacade;
    private final CloudConnectorFactory cloudConnectorFactory;
    private final ApplicationPreferences applicationPreferences;
    /**
     * These two build the dialog builder and the toast. The short constructor fills them with the
     * shared default factories; the long one lets callers substitute their own.
     */
    private final Function1<Context, androidx.appcompat.app.AlertDialog.Builder> alertDialogBuilderFactory;
    private final Function3<Context, String, Integer, Toast> toastFactory;

    public CloudLogoutHelper(CloudRequestRepository eventFacade, UserRepository userFacade, CloudConnectorFactory cloudConnectorFactory, ApplicationPreferences applicationPreferences) {
        this(eventFacade, userFacade, cloudConnectorFactory, applicationPreferences, AlertDialogBuilderFactory.instance, ToastFactory.instance);
    }

    public CloudLogoutHelper(CloudRequestRepository eventFacade, UserRepository userFacade, CloudConnectorFactory cloudConnectorFactory, ApplicationPreferences applicationPreferences, Function1<? super Context, ? extends androidx.appcompat.app.AlertDialog.Builder> alertDialogBuilderFactory, Function3<? super Context, ? super String, ? super Integer, ? extends Toast> toastFactory) {
        this.eventFacade = eventFacade;
        this.userFacade = userFacade;
        this.cloudConnectorFactory = cloudConnectorFactory;
        this.applicationPreferences = applicationPreferences;
        // The casts only narrow the wildcard function types to exact ones for storage, so any
        // function that fits the parameter bounds works here.
        this.alertDialogBuilderFactory = (Function1<Context, androidx.appcompat.app.AlertDialog.Builder>) alertDialogBuilderFactory;
        this.toastFactory = (Function3<Context, String, Integer, Toast>) toastFactory;
    }

    private final String buildLogoutMessage(Context context) {
        List<CloudRequest> pendingRequests = getPendingRequests();

        // Picks one of three strings by count: 0 gives the no-reports text, 1 the singular text,
        // and for example 4 the plural text formatted with 4.
        return (pendingRequests.size() != 0)
                ? (pendingRequests.size() != 1)
                ? context.getString(R.string.logout_confirm_pending_report, pendingRequests.size())
                : context.getString(R.string.logout_confirm_pending_report_singular)
                : context.getString(R.string.logout_confirm_no_reports);
    }

    private final void showLogoutDialog(Context context, Function0<Unit> onConfirm) {
        androidx.appcompat.app.AlertDialog.Builder builder = alertDialogBuilderFactory.invoke(context);
        builder.setTitle(R.string.logout);
        builder.setMessage(buildLogoutMessage(context));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                onConfirm.invoke();
            }
        });
        // A null listener means No only dismisses the dialog, so neither callback runs.
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    private final List<CloudRequest> getPendingRequests() {
        CloudUser owner = cloudConnectorFactory.getValidConnectionStatus();
        // Without a valid connection there is no owner to query, so the list is empty and the
        // dialog shows the no-reports message.
        return (owner != null)
                ? eventFacade.findByUserAndType(owner, CloudRequest.class, CloudRequest.RequestType.GEN_REPORT)
                : kotlin.collections.CollectionsKt.emptyList();
    }

    private final void cancelPendingRequests() {
        // One settings object is shared by every logged request.
        CloudEventLoggingSettings eventLoggingSettings = CloudEventLoggingSettings.Companion.enableWithValue("logout");
        // Requests are looked up and logged before the connector's logout() runs.
        for (CloudRequest r : getPendingRequests()) {
            eventFacade.logRequest(r, eventLoggingSettings);
        }
        cloudConnectorFactory.logout();
    }


    private final String buildSystemLogoutMessage(Context context, int totalReports) {
        String logoutMessage;
        // The same three-way choice as buildLogoutMessage(), but with the system-logout strings
        // and a count passed in; for example, 2 gives the plural text with 2.
        if (totalReports != 0) {
            logoutMessage = (totalReports != 1)
                ? context.getString(R.string.logout_by_system_pending_report, totalReports)
                : context.getString(R.string.logout_by_system_pending_report_singular);
        } else {
            logoutMessage = context.getString(R.string.logout_by_system_no_reports);
        }
        return logoutMessage;
    }


    public final void logout(Context context, Function0<Unit> afterLogout) {
        // No before-action is needed here, so the no-op EmptyAction fills that slot.
        logoutWithCallbacks(context, EmptyAction.instance, afterLogout);
    }

    public final void logoutWithCallbacks(Context context, Function0<Unit> beforeLogout, Function0<Unit> afterLogout) {
        // A local function object handed to the dialog; it captures both callbacks and the
        // enclosing helper.
        class LogoutCallback extends Lambda implements Function0 {
            LogoutCallback() {
                super(0);
            }

            /**
             * beforeLogout runs before any request is logged, and afterLogout only after the
             * connector's logout() returns. An exception in any step skips the later ones.
             */
            public final void invokeAction() {
                beforeLogout.invoke();
                CloudLogoutHelper.performLogout(CloudLogoutHelper.this);
                afterLogout.invoke();
            }

            @Override
            public Object invoke() {
                invokeAction();
                return Unit.INSTANCE;
            }
        }
        showLogoutDialog(context, new LogoutCallback());
    }

    public final void reportPendingOnSystemLogout(Context context) {
        if (applicationPreferences.isLoggedOutBySystem()) {
            // Gathers the GEN_REPORT requests of every stored user, not only a connected one. Only
            // the total count is used.
            Collection arrayList = new ArrayList();
            Iterator databaseEnumeration = userFacade.getAllUsers().iterator();
            while(databaseEnumeration.hasNext()) {
                CloudUser next = (CloudUser) databaseEnumeration.next();
                kotlin.collections.CollectionsKt.addAll(arrayList, eventFacade.findByUserAndType(next, CloudRequest.class, CloudRequest.RequestType.GEN_REPORT));
            }

            int reportsCount = arrayList.size();
            String toastMessage = buildSystemLogoutMessage(context, reportsCount);
            // A duration of 1 is Toast.LENGTH_LONG.
            toastFactory.invoke(context, toastMessage, 1).show();
            // The flag is cleared only when nothing is pending, so each later call toasts again
            // until the count reaches zero.
            if (reportsCount == 0) {
                applicationPreferences.setLoggedOutBySystem(false);
            }
        }
    }

    /**
     * A static entry point that the local LogoutCallback class uses to reach the private
     * cancelPendingRequests().
     */
    public static final void performLogout(CloudLogoutHelper $this) {
        $this.cancelPendingRequests();
    }

}
