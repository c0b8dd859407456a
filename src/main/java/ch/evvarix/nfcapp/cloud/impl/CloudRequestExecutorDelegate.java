/*
 * New requests enter through handleRequests. For each one, its policy's stored requests are
 * cleaned up and the request is passed to requestRepository.remove before an upload is attempted.
 * Uploads run performUpload on the shared executor, either inside an AsyncTask tracked in
 * uploadTask or directly from uploadEvents, which blocks until the upload ends. performUpload
 * visits the policies in list order, sends each policy's grouped and filtered requests through
 * sendRequest, merges the outcomes, posts a SyncState and then reschedules or cancels the
 * background upload. Report calls and user or status refreshes go straight to the
 * CloudConnectorFactory.
 */
package ch.evvarix.nfcapp.cloud.impl;

import android.os.AsyncTask;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry;
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.CloudErrorCodeException;
import ch.evvarix.nfcapp.cloud.CloudException;
import ch.evvarix.nfcapp.cloud.CloudOptionalErrorException;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.cloud.ReportDescriptor;
import ch.evvarix.nfcapp.cloud.RequestPolicy;
import ch.evvarix.nfcapp.cloud.UploadResult;
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest;
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest;
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest;
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest;
import ch.evvarix.nfcapp.clouddb.CloudRequestRepository;
import ch.evvarix.nfcapp.e.SyncState;
import ch.evvarix.nfcapp.ui.activities.StatusInfo;
import ch.ergon.android.util.AppLog;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import com.squareup.otto.Bus;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

/**
 * Persists, uploads and cleans up cloud requests according to their {@link RequestPolicy}.
 */
public class CloudRequestExecutorDelegate< T extends CloudRequest > {

    private static final AppLog.TaggedLogger LOG = new AppLog.TaggedLogger(CloudRequestExecutorDelegate.class );

    enum UploadOutcome {
        NOTHING_UPLOADED, COMPLETE, ERROR;

        public UploadOutcome merge( UploadOutcome other ) {
            // Keeps the higher ordinal, so ERROR outranks COMPLETE and COMPLETE outranks
            // NOTHING_UPLOADED. For example, COMPLETE.merge(ERROR) is ERROR, and the merge order
            // does not change the result.
            return ordinal() > other.ordinal() ? this : other;
        }
    }

    private final Bus eventBus;
    private final NetworkStateProvider connectivity;
    private final List< RequestPolicy > strategies;
    private final CloudRequestRepository requestRepository;
    private final CloudConnectorFactory cloudConnectorFactory;
    private final ExecutorService executor;
    private final BackgroundUploadScheduler backgroundUploadScheduler;
    private final AssistantEventLogEventHandler analytics;

    /**
     * Last task started by startUploadTask, read and written under the instance lock. The direct
     * executor path in uploadEvents does not set it.
     */
    private AsyncTask uploadTask;

    public CloudRequestExecutorDelegate(@NonNull final Bus eventBus,
                                        @NonNull final NetworkStateProvider connectivity,
                                        @NonNull final List< RequestPolicy< T > > strategies,
                                        @NonNull final CloudRequestRepository requestRepository,
                                        @NonNull final CloudConnectorFactory cloudConnectorFactory,
                                        @NonNull final ExecutorService executor,
                                        @NonNull final BackgroundUploadScheduler backgroundUploadScheduler,
                                        @NonNull final AssistantEventLogEventHandler analytics
    ) {
        this.eventBus = eventBus;
        this.connectivity = connectivity;
        // Copied so that later changes to the caller's list do not change which policies run.
        // Guava's copyOf also rejects null elements.
        this.strategies = ImmutableList.copyOf( strategies );
        this.requestRepository = requestRepository;
        this.cloudConnectorFactory = cloudConnectorFactory;
        this.executor = executor;
        this.backgroundUploadScheduler = backgroundUploadScheduler;
        this.analytics = analytics;
    }

    @Keep
    File generateCommissioningReport( CommissioningGenerateReportRequest request ) {
        return cloudConnectorFactory.generateCommissioningReport(request);
    }

    @Keep
    String generateMidReport( GenerateReportRequest request ) {
        return cloudConnectorFactory.generateReport(request);
    }

    @Keep
    List< ReportDescriptor > getReportsList( GetReportsListRequest request ) {
        return cloudConnectorFactory.getReportsList( request );
    }

    @Keep
    void handleRequests( final CloudRequest[] requests ) {
        LOG.debug("Handling %d CloudRequests.", requests.length );

        // T erases to CloudRequest, so this cast checks nothing about the element types.
        processRequests( (T[]) requests );
    }

    @Keep
    File loadReport( LoadReportRequest request ) {
        return cloudConnectorFactory.loadReport( request );
    }

    @Keep
    void onNetworkAvailable() {
        LOG.debug("CloudRequest upload on network available.");
        sendPersistedCloudRequests();
    }

    @Keep
    void sendPersistedCloudRequests() {
        // Uploads now only when the device is online and at least one policy is not reversed. In
        // every other case, including an empty policy list, the work goes to the background
        // scheduler.
        if ( connectivity.isNetworkAvailable() ) {
            boolean canUpload = FluentIterable.from( strategies ).anyMatch( strategy -> !strategy.isReversed() );

            if ( canUpload ) {
                startUploadTask();
                return;
            }
        }

        backgroundUploadScheduler.scheduleIfNotLocal();
    }

    /**
     * Runs on the caller's thread and, unlike updateUser, lets any exception from
     * getConnectionStatus reach the caller.
     */
    @Keep
    void updateCloudUser() {
        cloudConnectorFactory.getConnectionStatus();
    }

    @Keep
    void updateCloudStatusOnExecutor() {
        executor.submit( cloudConnectorFactory::updateCloudStatus );
    }

    @Keep
    void updateCloudUserOnExecutor() {
        executor.submit( this::updateUser );
    }

    @Keep
    void uploadEvents() {
        // allMatch is true for an empty policy list too, so with no policies this only schedules
        // background work.
        if ( FluentIterable.from( strategies ).allMatch( RequestPolicy::isReversed ) ) {
            LOG.debug("Not uploading events because upload is currently suppressed" );
            backgroundUploadScheduler.scheduleIfNotLocal();
            return;
        }

        AsyncTask task;
        // Reads the reference under the lock that startUploadTask writes it with, then waits
        // outside the lock so a new task can still be started meanwhile.
        synchronized (this) {
            task = uploadTask;
        }

        try {
            // With no live task, performUpload runs on the executor and the calling thread blocks
            // until it returns. Otherwise the thread blocks on the existing task rather than
            // starting a second upload.
            if ( task == null || task.getStatus() == AsyncTask.Status.FINISHED ) {
                LOG.info( "Scheduling upload and waiting until done." );
                executor.submit( this::performUpload ).get();
            } else {
                LOG.info( "Upload is ongoing or scheduled. Waiting until done." );
                task.get();
            }
        } catch ( InterruptedException | ExecutionException e ) {
            // Interruption or failure while waiting is only logged, and the method returns
            // normally.
            LOG.warn("Error while waiting for upload to complete: %s", e );
        }
    }

    /**
     * The new task is queued on the executor before the check. If the stored task is still
     * PENDING, the new one gets cancel(false), which stops doInBackground only if it has not
     * begun, and the stored task is kept. Otherwise the new task replaces it.
     */
    private synchronized void startUploadTask() {
        UploadTask uploadTask = new UploadTask( this );
        uploadTask.executeOnExecutor( executor );

        if ( this.uploadTask != null && this.uploadTask.getStatus() == AsyncTask.Status.PENDING ) {
            uploadTask.cancel( false );
        } else {
            this.uploadTask = uploadTask;
        }
    }

    /**
     * Loads the user's requests of the policy's type and hands each one matching the policy's
     * exclusion predicate to logRequest with the "cleanup" setting. Batchable policies then go on
     * to reduceSize with the excluded count.
     */
    private void cleanupRequests( final RequestPolicy strategy ) {
        List< T > requests = loadRequests( strategy.getRequestType() );

        FluentIterable< T > fireAndForget = FluentIterable.from( requests ).filter( strategy.getExclusion() );
        if ( fireAndForget.size() > 0 ) {
            LOG.debug( "Deleting %d requests for fireAndForgetRequestsStrategy.", fireAndForget.size() );
        }
        final CloudEventLoggingSettings loggingSettings =
                CloudEventLoggingSettings.Companion.enableWithValue( "cleanup" );
        for ( T request : fireAndForget ) {
            requestRepository.logRequest( request, loggingSettings );
        }

        if ( strategy.isBatchable() ) {
            reduceSize( requests, fireAndForget.size(), strategy );
        }
    }

    private void reduceSize( final List< T > requests, final int removed, final RequestPolicy strategy ) {
        // Worked example: with 150 requests, 10 excluded and a priority of 100, numToDelete is 40,
        // and the 60 least requests by sortOrder go to logRequest. A result of exactly zero still
        // selects 20; only a negative result returns early. leastOf takes from the full list, so
        // excluded requests can be selected again.
        int numToDelete = requests.size() - removed - strategy.getPriority();
        if ( numToDelete < 0 ) {
            return;
        }

        Ordering< T > order = Ordering.from( strategy.sortOrder() );

        // deletes 20 requests beyond the overflow
        List< T > leastEvents = order.leastOf( requests, numToDelete + 20 );
        LOG.debug( "Deleting %d oldest requests to reduce DB size.", leastEvents.size() );
        final CloudEventLoggingSettings loggingSettings =
                CloudEventLoggingSettings.Companion.enableWithValue( "reduceSize" );
        for ( T request : leastEvents ) {
            requestRepository.logRequest( request, loggingSettings );
        }
    }

    @Nullable
    private RequestPolicy findStrategy( CloudRequest request ) {
        RequestPolicy found = null;
        for ( RequestPolicy strategy : strategies ) {
            Class< ? > clazz = strategy.getRequestType();
            if ( clazz.isInstance( request ) ) {
                // A matching policy replaces the current pick only if its type is the same as or a
                // subtype of the picked one, so the most specific match wins and, among equal
                // types, the later one. The method returns null when no type matches.
                if ( found == null || found.getRequestType().isAssignableFrom( clazz ) ) {
                    found = strategy;
                }
            }
        }

        return found;
    }

    private void processRequests( T[] requests ) {
        for ( T request : requests ) {
            RequestPolicy strategy = findStrategy( request );

            // Cleanup runs once per incoming request, so n requests of one policy load and prune
            // that policy's stored requests n times. The upload check runs only once afterwards.
            cleanupRequests( strategy );
            requestRepository.remove( request );
        }

        sendPersistedCloudRequests();

        // Offline, the call above only scheduled background work, so listeners are told to reload
        // from the database instead.
        if ( !connectivity.isNetworkAvailable() ) {
            eventBus.post( new StatusInfo( SyncState.RELOAD_FROM_DATABASE ) );
        }
    }

    private List< T > loadRequests( Class< T > requestType ) {
        final CloudUser user = cloudConnectorFactory.fetchConnectionStatus();
        try {
            return requestRepository.findByUser( user, requestType );
        } catch (OutOfMemoryError oom) {
            analytics.onEventError( AssistantEventLogEntry.EventId.RUNTIME_ERROR, oom );
            LOG.errorMessage( "Error loading Cloud Request. Too many request in DB. '%s'", oom.getMessage() );
            return Lists.newArrayList();
        }
    }

    private void performUpload() {
        LOG.debug("Performing data upload." );
        // Scheduled before anything is sent. The last step cancels it again only when no policy
        // ended in ERROR.
        backgroundUploadScheduler.scheduleIfNotLocal();

        // outcome covers every policy and decides rescheduling; retryableOutcome covers only
        // retryable policies and decides which status is posted.
        UploadOutcome retryableOutcome = UploadOutcome.NOTHING_UPLOADED;
        UploadOutcome outcome = UploadOutcome.NOTHING_UPLOADED;
        for ( RequestPolicy strategy : strategies ) {
            UploadOutcome strategyOutcome = uploadForStrategy( strategy );
            outcome = outcome.merge( strategyOutcome );
            if ( strategy.isRetryable() ) {
                retryableOutcome = retryableOutcome.merge( strategyOutcome );
            }
        }

        // SYNC_SUCCESS is also posted when nothing was uploaded or when only non-retryable
        // policies failed.
        if ( retryableOutcome == UploadOutcome.ERROR ) {
            eventBus.post( new StatusInfo( SyncState.SYNC_ERROR ) );
        } else {
            eventBus.post( new StatusInfo( SyncState.SYNC_SUCCESS ) );
        }

        if ( outcome == UploadOutcome.ERROR ) {
            backgroundUploadScheduler.scheduleIfNotLocal();
        } else {
            backgroundUploadScheduler.cancelPending();
        }
    }

    // within the same thread:
    // fetches requests, sends requests
    private UploadOutcome uploadForStrategy( final RequestPolicy strategy ) {
        // A reversed policy sends nothing and counts as NOTHING_UPLOADED in the merge.
        if ( strategy.isReversed() ) {
            LOG.debug( "Not uploading events for class %s because upload is currently suppressed",
                    strategy.getRequestType() );
            return UploadOutcome.NOTHING_UPLOADED;
        }

        int sentOk = 0;
        int sentFailed = 0;
        // group splits the user's requests into lists that are sent one after another. sentOk and
        // sentFailed add up across all groups.
        List< List< T > > allRequests = strategy.group( loadRequests( strategy.getRequestType() ) );

        for ( List< T > requests : allRequests ) {
            FluentIterable<T> cloudRequests = FluentIterable.from( requests ).filter( strategy.filter() );
            if ( requests.size() > 0 ) {
                LOG.debug( "Recovered %d requests ready to send from database (of total %d).",
                        cloudRequests.size(), requests.size() );
            }

            // count is the group's filtered size. It is posted unchanged as SYNCING before each
            // send for retryable policies.
            int count = cloudRequests.size();
            try {
                for ( T request : cloudRequests ) {
                    if ( strategy.isRetryable() ) {
                        eventBus.post( new StatusInfo( SyncState.SYNCING, count ) );
                    }

                    final UploadResult result = sendRequest( request, strategy );
                    if ( UploadResult.UploadStatus.SUCCESS.equals( result.getStatus() ) ) {
                        ++sentOk;
                    } else {
                        final String errorTemplate = "Cloud request was not sent successfully. " +
                                            (UploadResult.RequestDisposition.DELETE_REQUEST.equals(result.getDisposition()) ? "Deleting the request." : "" ) +
                                            (UploadResult.UploadAction.ABORT_UPLOAD.equals(result.getAction()) ? "Aborting the upload. " : "" );
                        final String message = String.format( Locale.US, errorTemplate, request.getErrorMessage(),
                                request.getCloudRequestPayload() );
                        LOG.errorMessage( message );
                        ++sentFailed;
                    }

                    // DELETE_REQUEST results go to logRequest, with the "error" setting when the
                    // send failed and with logging disabled on success.
                    if ( UploadResult.RequestDisposition.DELETE_REQUEST.equals( result.getDisposition() ) ) {
                        final CloudEventLoggingSettings loggingSettings =
                                UploadResult.UploadStatus.ERROR.equals( result.getStatus() ) ?
                                        CloudEventLoggingSettings.Companion.enableWithValue( "error" ) :
                                        CloudEventLoggingSettings.Companion.getDisabled();
                        requestRepository.logRequest( request, loggingSettings );
                    }
                    // The break leaves only the current group; later groups from group() are still
                    // sent.
                    if ( UploadResult.UploadAction.ABORT_UPLOAD.equals( result.getAction() ) ) {
                        break;
                    }
                }

                if ( sentOk + sentFailed > 0 ) {
                    LOG.debug( "Sent %d events successfully, %d failed.", sentOk, sentFailed );
                }
            } catch ( Exception e ) {
                LOG.errorWithException( e, "Sending of events failed." );
                ++sentFailed;
            }
        }

        // Any failure makes the policy's result ERROR even alongside successes. For example, 3
        // sent and 1 failed gives ERROR, and 0 sent with 0 failed gives NOTHING_UPLOADED.
        if ( sentFailed > 0 ) {
            return UploadOutcome.ERROR;
        } else if ( sentOk > 0 ) {
            return UploadOutcome.COMPLETE;
        } else {
            return UploadOutcome.NOTHING_UPLOADED;
        }
    }

    private void updateUser() {
        try {
            // Used by updateCloudUserOnExecutor; the CloudException is logged here, so the
            // submitted task ends normally.
            cloudConnectorFactory.getConnectionStatus();
        } catch ( CloudException e ) {
            LOG.warn("Error on user update: %s", e );
        }
    }

    /**
     * Tries to send the given request, records the outcome on it and persists it into the database.
     *
     * @return the upload result the strategy derives from the request
     */
    private UploadResult sendRequest(final T request, final RequestPolicy strategy ) {
        try {
            // Set before the handler runs, so the timestamp marks the attempt even when sending
            // fails.
            request.setSendTimestamp( new Date().getTime() );
            strategy.getHandler().handle( request );
            request.setEventState( CloudRequest.RequestState.SENT );
        } catch ( final CloudOptionalErrorException e ) {
            LOG.errorWithException( e, "Cloud upload not successful, authentication failed. Correlation ID: '%s'",
                        request.getCorrelationId() );
            if ( e.getErrorCode() != null ) {
                request.setHttpErrorCode( e.getErrorCode() );
            }
            request.setEventState( CloudRequest.RequestState.AUTHENTICATION_ERROR );
        } catch ( final CloudErrorCodeException e ) {
            LOG.errorWithException( e, "Cloud upload not successful, http error: %s. Correlation ID: '%s'",
                        e.getErrorCode(), request.getCorrelationId() );
            request.setEventState( CloudRequest.RequestState.HTTP_ERROR );
            request.setHttpErrorCode( e.getErrorCode() );
            request.setErrorMessage( e.getMessage() );
        } catch ( final CloudException e ) {
            LOG.errorWithException( e, "Cloud upload not successful. Correlation ID: '%s'",
                    request.getCorrelationId() );
            request.setEventState( CloudRequest.RequestState.ERROR );
            request.setErrorMessage( e.getMessage() );
        }

        // Runs after success and after each of the three caught failure kinds. An exception of any
        // other type skips the retry count, the removal and the policy's result, and reaches
        // uploadForStrategy's catch.
        request.incrementRetryCount();
        requestRepository.remove( request );
        return strategy.createRequestEntry( request );
    }

    /**
     * Runs performUpload in the background and keeps a strong reference to the delegate, since a
     * static nested class has no outer instance of its own.
     */
    private static final class UploadTask extends AsyncTask< Void, Void, Void > {

        private final CloudRequestExecutorDelegate delegate;

        private UploadTask( CloudRequestExecutorDelegate delegate ) {
            this.delegate = delegate;
        }

        @Override
        protected Void doInBackground( Void... params ) {
            delegate.performUpload();
            return null;
        }
    }
}
