/*
 * Decides how queued CloudRequest entries are retried, ordered and resolved after an upload
 * attempt. filter and getExclusion share one retryability test (not yet sent and not a discardable
 * HTTP error), and exclusion also drops entries past an age limit. group buckets requests by type
 * and sortOrder moves report generation to the end. createRequestEntry maps each request's state
 * and HTTP code to an UploadResult saying whether to continue or abort the upload and whether to
 * keep or delete the request. Requests that hit certain retry counts are passed to the logger.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequest.RequestState;
import ch.evvarix.nfcapp.cloud.CloudRequest.RequestType;
import ch.evvarix.nfcapp.cloud.RequestHandler;
import ch.evvarix.nfcapp.cloud.RequestPolicies;
import ch.evvarix.nfcapp.cloud.RequestPolicy;
import ch.evvarix.nfcapp.cloud.RetryableCodes;
import ch.evvarix.nfcapp.cloud.UploadResult;
import ch.evvarix.nfcapp.cloud.UploadResult.RequestDisposition;
import ch.evvarix.nfcapp.cloud.UploadResult.UploadAction;
import ch.evvarix.nfcapp.cloud.UploadResult.UploadStatus;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CloudRequestQueuePolicy implements RequestPolicy<CloudRequest> {
    public static final Companion Companion = new Companion(null);
    /**
     * HTTP codes that, for GEN_REPORT requests only, stop an otherwise non-retryable code from
     * getting the request discarded.
     */
    private static final List<Integer> genReportRetryCodes = kotlin.collections.CollectionsKt.listOf(400, 404);
    /**
     * Codes treated as permanent failures: a request failing with one of them is deleted, unless
     * it is a GEN_REPORT with 400 or 404.
     */
    private static final List<Integer> nonRetryableHttpCodes = kotlin.collections.CollectionsKt.listOf(400, 404, 405, 413, 410);
    private final CloudRequestLogger eventLogHandler;
    private final RequestHandler<?> sender;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public CloudRequestQueuePolicy(CloudRequestLogger logEventHandler, RequestHandler<?> sender) {
        this.eventLogHandler = logEventHandler;
        this.sender = sender;
    }

    /**
     * Handles AUTHENTICATION_ERROR. A 403 keeps the request but lets the upload carry on; any
     * other code keeps it and aborts. Logging happens for 403 on the first retry, and for other
     * codes when the retry count is exactly 20.
     */
    private final UploadResult authErrorResult(CloudRequest request) {
        if (isRetryExhaustedFor403(request)) {
            reportRequest(request);
        }
        if (request.getHttpErrorCode() == 403) {
            return new UploadResult(UploadStatus.ERROR, UploadAction.CONTINUE_UPLOAD, RequestDisposition.KEEP_REQUEST);
        }
        return new UploadResult(UploadStatus.ERROR, UploadAction.ABORT_UPLOAD, RequestDisposition.KEEP_REQUEST);
    }

    /**
     * Three outcomes for HTTP_ERROR, checked in order: discardable codes delete the request and
     * continue; codes in RetryableCodes keep it and abort the whole upload; anything else keeps it
     * and continues. Example: a DEVICE_DATA request failing with 410 is deleted, while a
     * GEN_REPORT failing with 404 is not discardable and falls through to the later checks.
     */
    private final UploadResult httpErrorResult(CloudRequest request) {
        if (isRetryExhausted(request)) {
            reportRequest(request);
        }
        if (isDiscardableHttpCode(request)) {
            return new UploadResult(UploadStatus.ERROR, UploadAction.CONTINUE_UPLOAD, RequestDisposition.DELETE_REQUEST);
        }
        if (RetryableCodes.INSTANCE.getRetryCodes().contains(Integer.valueOf(request.getHttpErrorCode()))) {
            return new UploadResult(UploadStatus.ERROR, UploadAction.ABORT_UPLOAD, RequestDisposition.KEEP_REQUEST);
        }
        return new UploadResult(UploadStatus.ERROR, UploadAction.CONTINUE_UPLOAD, RequestDisposition.KEEP_REQUEST);
    }

    private final boolean isDiscardableHttpCode(CloudRequest request) {
        // Example: 413 on DEVICE_DATA gives true; 404 on GEN_REPORT gives false, so the report
        // request is kept.
        if (!nonRetryableHttpCodes.contains(request.getHttpErrorCode()) || isGenReportDiscardable(request)) {
            return false;
        }
        return true;
    }

    private final boolean isFirstRetry(CloudRequest request) {
        if (request.getRetryCount() == 1) {
            return true;
        }
        return false;
    }

    private final boolean isGenReportDiscardable(CloudRequest request) {
        if (request.getType() != RequestType.GEN_REPORT || !genReportRetryCodes.contains(request.getHttpErrorCode())) {
            return false;
        }
        return true;
    }

    private final boolean isNonRecoverableHttpError(CloudRequest request) {
        if (request.getEventState() != RequestState.HTTP_ERROR || !isDiscardableHttpCode(request)) {
            return false;
        }
        return true;
    }

    /**
     * Decides when to log: for a code in RetryableCodes only when the retry count equals 20, for
     * any other code only when it equals 1.
     */
    private final boolean isRetryExhausted(CloudRequest request) {
        if (RetryableCodes.INSTANCE.getRetryCodes().contains(Integer.valueOf(request.getHttpErrorCode()))) {
            if (request.getRetryCount() == 20) {
                return true;
            }
            return false;
        } else if (isFirstRetry(request)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shares the 20 threshold with isRetryExhausted but splits differently: 403 logs on the first
     * retry, every other code only at a count of 20.
     */
    private final boolean isRetryExhaustedFor403(CloudRequest request) {
        if (request.getHttpErrorCode() == 403) {
            return isFirstRetry(request);
        }
        if (request.getRetryCount() == 20) {
            return true;
        }
        return false;
    }

    private final boolean isRetryable(CloudRequest request) {
        // SENT requests are finished and discardable HTTP errors get deleted, so neither counts as
        // retryable; every other state, including ERROR and AUTHENTICATION_ERROR, does.
        if (request.getEventState() == RequestState.SENT || isNonRecoverableHttpError(request)) {
            return false;
        }
        return true;
    }

    private final void reportRequest(CloudRequest request) {
        this.eventLogHandler.logCloudUpload(request);
    }

    @Override
    public Predicate<CloudRequest> filter() {
        return new Predicate<CloudRequest>() {
            @Override
            public boolean apply(CloudRequest request) {
                return CloudRequestQueuePolicy.this.isRetryable(request);
            }
        };
    }

    @Override
    public RequestHandler<?> getHandler() {
        return this.sender;
    }

    @Override
    public Predicate<CloudRequest> getExclusion() {
        return new Predicate<CloudRequest>() {
            @Override
            public boolean apply(CloudRequest request) {
                boolean retryable = CloudRequestQueuePolicy.this.isRetryable(request);
                // Age is milliseconds since the request's timestamp, measured against the current
                // wall clock, so a clock change can move requests across the limit.
                long age = new Date().getTime() - request.getTimestamp();
                // Excluded when no longer retryable or older than 90 days
                return !retryable || age > 7776000000L;
            }
        };
    }

    @Override
    public Class<CloudRequest> getRequestType() {
        return CloudRequest.class;
    }

    @Override
    public List<List<CloudRequest>> group(List<? extends CloudRequest> requestQueue) {
        // LinkedHashMap keeps groups in first-seen order, not key order: if the first request is
        // an EVENT_LOG_MESSAGE and the second DEVICE_DATA, the log group comes first in the
        // result.
        Map groups = new LinkedHashMap();
        for (CloudRequest request : requestQueue) {
            // Requests without a type go into the last group
            int groupKey = 3;
            RequestType type = request.getType();
            if (type != null) {
                switch (type) {
                    case BROKERED_NETWORK_INFORMATION:
                    case DEVICE_DATA:
                        groupKey = 0;
                        break;
                    case GEN_REPORT:
                        groupKey = 1;
                        break;
                    case EVENT_LOG_MESSAGE:
                        groupKey = 2;
                        break;
                    default:
                        // A RequestType value without a case above makes group throw.
                        throw new NoWhenBranchMatchedException();
                }
            }
            Integer key = groupKey;
            Object bucket = groups.get(key);
            if (bucket == null) {
                bucket = new ArrayList();
                groups.put(key, bucket);
            }
            ((List) bucket).add(request);
        }
        return kotlin.collections.CollectionsKt.toList(groups.values());
    }

    @Override
    public int getPriority() {
        return 1000;
    }

    @Override
    public UploadResult createRequestEntry(CloudRequest request) {
        UploadResult uploadResult;
        // NEW and IRRECOVERABLE throw IllegalArgumentException, so this accepts only SENT and the
        // three error states.
        RequestState eventState = request.getEventState();
        switch (eventState) {
            case SENT:
                uploadResult = new UploadResult(UploadStatus.SUCCESS, UploadAction.CONTINUE_UPLOAD, RequestDisposition.DELETE_REQUEST);
                break;
            case AUTHENTICATION_ERROR:
                uploadResult = authErrorResult(request);
                break;
            case ERROR:
                // A generic ERROR keeps the request and stops the upload run, without any logging.
                uploadResult = new UploadResult(UploadStatus.ERROR, UploadAction.ABORT_UPLOAD, RequestDisposition.KEEP_REQUEST);
                break;
            case HTTP_ERROR:
                uploadResult = httpErrorResult(request);
                break;
            case NEW:
            case IRRECOVERABLE:
                throw new IllegalArgumentException("Unsupported request state: " + request.getEventState());
            default:
                throw new NoWhenBranchMatchedException();
        }
        return uploadResult;
    }

    @Override
    public boolean isBatchable() {
        return RequestPolicies.hasRetryLimit(this);
    }

    @Override
    public boolean isReversed() {
        return RequestPolicies.isSuppressed(this);
    }

    @Override
    public boolean isRetryable() {
        return RequestPolicies.isDeferred(this);
    }

    @Override
    public Comparator<CloudRequest> sortOrder() {
        return new Comparator<CloudRequest>() {
            @Override
            public int compare(CloudRequest first, CloudRequest second) {
                // Report generation requests go after all other requests
                if (first.getType() == RequestType.GEN_REPORT && second.getType() != RequestType.GEN_REPORT) {
                    return 1;
                }
                if (first.getType() != RequestType.GEN_REPORT && second.getType() == RequestType.GEN_REPORT) {
                    return -1;
                }
                // When both or neither are GEN_REPORT, ordering falls back to the timestamp
                // comparator from RequestPolicies.
                return RequestPolicies.timestampComparator(CloudRequestQueuePolicy.this).compare(first, second);
            }
        };
    }
}
