/*
 * Exposes the cloud report API and the background send triggers by wrapping each delegate method
 * in a small Kotlin function object and handing it to the CloudGuard. Calls that return data pass
 * their request through invokeCloudFunctionWithResult and return whatever it gives back.
 * Fire-and-forget calls use runCloudFunction. Work also arrives from Otto bus events, for network
 * availability and for arrays of requests, and from a timer that resends persisted requests. The
 * constructor wires up both of these sources.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.cloud.CloudReportApi;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent;
import ch.evvarix.nfcapp.cloud.ReportDescriptor;
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest;
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest;
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest;
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest;

import ch.ergon.android.util.AppLog.TaggedLogger;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Delegates the actual work to the CloudRequestExecutorDelegate through the cloud function caller.
 */
public final class CloudRequestExecutor<T extends CloudRequest> implements CloudReportApi {

    private static final TaggedLogger logger = new TaggedLogger(CloudRequestExecutor.class);

    private final CloudRequestExecutorDelegate<T> delegate;
    private final CloudGuard requestCaller;

    /**
     * The fields are assigned before the bus registration and the timer scheduling, so a bus event
     * or timer run that fires at once already finds the delegate and guard set.
     */
    public CloudRequestExecutor(CloudRequestExecutorDelegate<T> delegate, CloudGuard cloudFunctionCaller, Bus eventBus, Timer timer) {
        this.delegate = delegate;
        this.requestCaller = cloudFunctionCaller;

        // From here on Otto can call the two onEvent subscribers below.
        eventBus.register(this);

        schedulePeriodicSend(timer);
    }

    private void schedulePeriodicSend(Timer timer) {
        TimerTask cloudSendTask = new TimerTask() {
            @Override
            public void run() {
                logger.debug("Calling sendPersistedCloudRequests on timer event");
                // Runs on the java.util.Timer's own background thread, not on the thread that
                // built the executor.
                sendPersistedCloudRequests();
            }
        };
        // The first run comes 10,000 ms after scheduling, then one every 300,000 ms (5 minutes).
        // Fixed rate times each run from the first start, so after a delayed run the timer fires
        // the missed runs in quick succession.
        timer.scheduleAtFixedRate(cloudSendTask, 10 * 1000, 5 * 60 * 1000);
    }

    @Override
    public void clearReportCache() {
        // Runs the delegate's updateCloudUser through the guard.
        requestCaller.runCloudFunction(new UpdateCloudUserAction(delegate));
    }

    @Override
    public File loadReport(LoadReportRequest reportRequest) {
        return requestCaller.invokeCloudFunctionWithResult(new LoadReportFunction(delegate), reportRequest);
    }

    @Override
    public List<ReportDescriptor> getReportsList(GetReportsListRequest request) {
        return requestCaller.invokeCloudFunctionWithResult(new GetReportsListFunction(delegate), request);
    }

    @Override
    public void clearLocalReports() {
        // Runs the delegate's updateCloudStatusOnExecutor through the guard.
        requestCaller.runCloudFunction(new UpdateCloudStatusAction(delegate));
    }

    @Override
    public String generateReport(GenerateReportRequest reportGenerationRequest) {
        return requestCaller.invokeCloudFunctionWithResult(new GenerateMidReportFunction(delegate), reportGenerationRequest);
    }

    @Override
    public File generateCommissioningReport(CommissioningGenerateReportRequest commissioningReportGenerationRequest) {
        return requestCaller.invokeCloudFunctionWithResult(new GenerateCommissioningReportFunction(delegate), commissioningReportGenerationRequest);
    }

    @Override
    public void refreshSession() {
        // Runs the delegate's updateCloudUserOnExecutor through the guard.
        requestCaller.runCloudFunction(new UpdateCloudUserOnExecutorAction(delegate));
    }

    @Override
    public void disconnect() {
        // Runs the delegate's uploadEvents through the guard.
        requestCaller.runCloudFunction(new UploadEventsAction(delegate));
    }

    /**
     * The timer task and any outside caller both reach the delegate's sendPersistedCloudRequests
     * through this same guarded path.
     */
    public void sendPersistedCloudRequests() {
        requestCaller.runCloudFunction(new SendPersistedRequestsAction(delegate));
    }


    /**
     * Otto picks the subscriber by parameter type, so posting a NetworkAvailableEvent leads to the
     * delegate's onNetworkAvailable.
     */
    @Subscribe
    public void onEvent(NetworkAvailableEvent networkAvailableEvent) {
        requestCaller.runCloudFunction(new OnNetworkAvailableAction(delegate));
    }

    /**
     * A CloudRequest[] posted on the bus goes whole to the delegate's handleRequests through
     * invokeCloudFunction, and no result is returned.
     */
    @Subscribe
    public void onEvent(CloudRequest[] cloudRequests) {
        requestCaller.invokeCloudFunction(new HandleRequestsFunction(delegate), cloudRequests);
    }

}
