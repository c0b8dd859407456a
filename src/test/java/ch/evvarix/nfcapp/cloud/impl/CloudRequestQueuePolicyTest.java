/*
 * Checks how CloudRequestQueuePolicy judges queued cloud requests. It covers the upload status,
 * the upload action and the keep-or-delete decision that createRequestEntry returns for each
 * request state and HTTP code. It also covers which requests the filter lets through, which ones
 * the exclusion drops, and how group and sortOrder arrange a batch. Each test builds its own
 * requests through the request helper, so the cases share only the policy instance. They then pass
 * the requests to assertResult or apply the policy's predicates and comparator directly.
 */
package ch.evvarix.nfcapp.cloud.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.CloudPayload;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequest.RequestState;
import ch.evvarix.nfcapp.cloud.CloudRequest.RequestType;
import ch.evvarix.nfcapp.cloud.UploadResult;
import ch.evvarix.nfcapp.cloud.UploadResult.RequestDisposition;
import ch.evvarix.nfcapp.cloud.UploadResult.UploadAction;
import ch.evvarix.nfcapp.cloud.UploadResult.UploadStatus;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

/** What the queue does with a request after an upload attempt, and which requests it sends, drops and groups. */
@RunWith(ManifestAppTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudRequestQueuePolicyTest {

    /**
     * The logger is built over EMPTY_HANDLER, and the second argument is a callback that ignores
     * the request it is given.
     */
    private final CloudRequestQueuePolicy policy = new CloudRequestQueuePolicy(
            new CloudRequestLogger(AssistantEventLogEventHandler.EMPTY_HANDLER), request -> { });

    /**
     * The user is null and the timestamp is now, which keeps the request well inside any age
     * limit. The old request in the filter test differs only by having its timestamp moved back.
     */
    private static CloudRequest request(RequestType type, RequestState state, int httpErrorCode) {
        CloudRequest request = new CloudRequest(null, System.currentTimeMillis());
        request.setType(type);
        request.setEventState(state);
        request.setHttpErrorCode(httpErrorCode);
        request.setCloudRequestPayload(new CloudPayload("payload"));
        // Every request already counts one retry.
        request.incrementRetryCount();
        return request;
    }

    /**
     * All three parts of the result are compared, so a case fails if any one of status, action or
     * disposition differs.
     */
    private void assertResult(CloudRequest request, UploadStatus status, UploadAction action, RequestDisposition disposition) {
        UploadResult result = policy.createRequestEntry(request);
        assertEquals(status, result.getStatus());
        assertEquals(action, result.getAction());
        assertEquals(disposition, result.getDisposition());
    }

    @Test
    public void sentRequestsAreDeleted() {
        assertResult(request(RequestType.DEVICE_DATA, RequestState.SENT, 0), UploadStatus.SUCCESS, UploadAction.CONTINUE_UPLOAD, RequestDisposition.DELETE_REQUEST);
    }

    @Test
    public void genericErrorKeepsTheRequestAndStopsTheUpload() {
        // A plain ERROR with no HTTP code stops the whole upload but keeps the request for a later
        // run.
        assertResult(request(RequestType.DEVICE_DATA, RequestState.ERROR, 0), UploadStatus.ERROR, UploadAction.ABORT_UPLOAD, RequestDisposition.KEEP_REQUEST);
    }

    @Test
    public void httpErrorsAreKeptOrDeletedByCode() {
        // retryable codes: kept, upload stopped
        assertResult(request(RequestType.DEVICE_DATA, RequestState.HTTP_ERROR, 503), UploadStatus.ERROR, UploadAction.ABORT_UPLOAD, RequestDisposition.KEEP_REQUEST);
        // 429 is treated like 503: the request stays queued and the upload stops at once.
        assertResult(request(RequestType.DEVICE_DATA, RequestState.HTTP_ERROR, 429), UploadStatus.ERROR, UploadAction.ABORT_UPLOAD, RequestDisposition.KEEP_REQUEST);
        // codes that will never succeed: deleted
        assertResult(request(RequestType.DEVICE_DATA, RequestState.HTTP_ERROR, 404), UploadStatus.ERROR, UploadAction.CONTINUE_UPLOAD, RequestDisposition.DELETE_REQUEST);
        // The 413 case uses a log message rather than device data, showing that the delete rule
        // for such codes does not depend on the request type.
        assertResult(request(RequestType.EVENT_LOG_MESSAGE, RequestState.HTTP_ERROR, 413), UploadStatus.ERROR, UploadAction.CONTINUE_UPLOAD, RequestDisposition.DELETE_REQUEST);
        // ... except 400/404 of a report request
        assertResult(request(RequestType.GEN_REPORT, RequestState.HTTP_ERROR, 404), UploadStatus.ERROR, UploadAction.CONTINUE_UPLOAD, RequestDisposition.KEEP_REQUEST);
        // other codes: kept, upload goes on
        assertResult(request(RequestType.DEVICE_DATA, RequestState.HTTP_ERROR, 500), UploadStatus.ERROR, UploadAction.CONTINUE_UPLOAD, RequestDisposition.KEEP_REQUEST);
    }

    @Test
    public void authenticationErrorsKeepTheRequest() {
        assertResult(request(RequestType.DEVICE_DATA, RequestState.AUTHENTICATION_ERROR, 403), UploadStatus.ERROR, UploadAction.CONTINUE_UPLOAD, RequestDisposition.KEEP_REQUEST);
        // Within AUTHENTICATION_ERROR the code decides the action: 403 lets the upload go on,
        // while 401 stops it. Both keep the request.
        assertResult(request(RequestType.DEVICE_DATA, RequestState.AUTHENTICATION_ERROR, 401), UploadStatus.ERROR, UploadAction.ABORT_UPLOAD, RequestDisposition.KEEP_REQUEST);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aRequestNotYetSentHasNoResult() {
        // NEW has no upload outcome, so asking for one throws instead of returning a result.
        policy.createRequestEntry(request(RequestType.DEVICE_DATA, RequestState.NEW, 0));
    }

    @Test
    public void onlyRetryableRequestsAreSentAndOldOrHopelessOnesAreDropped() {
        CloudRequest fresh = request(RequestType.DEVICE_DATA, RequestState.NEW, 0);
        CloudRequest sent = request(RequestType.DEVICE_DATA, RequestState.SENT, 0);
        CloudRequest notFound = request(RequestType.DEVICE_DATA, RequestState.HTTP_ERROR, 404);
        CloudRequest old = request(RequestType.DEVICE_DATA, RequestState.ERROR, 0);
        // The offset is 91 × 24 × 60 × 60 × 1000 = 7,862,400,000 ms. The L suffix keeps the
        // product in long, because an int would overflow past 2,147,483,647.
        old.setTimestamp(System.currentTimeMillis() - 91L * 24 * 60 * 60 * 1000);

        assertTrue(policy.filter().apply(fresh));
        assertFalse(policy.filter().apply(sent));
        assertFalse(policy.filter().apply(notFound));
        assertFalse(policy.getExclusion().apply(fresh));
        assertTrue(policy.getExclusion().apply(sent));
        assertTrue(policy.getExclusion().apply(notFound));
        // The old request is a plain ERROR, which createRequestEntry keeps, yet the exclusion
        // drops it because of its age alone.
        assertTrue(policy.getExclusion().apply(old));
    }

    @Test
    public void requestsAreGroupedByKindAndReportsSortLast() {
        CloudRequest log = request(RequestType.EVENT_LOG_MESSAGE, RequestState.NEW, 0);
        CloudRequest data = request(RequestType.DEVICE_DATA, RequestState.NEW, 0);
        CloudRequest network = request(RequestType.BROKERED_NETWORK_INFORMATION, RequestState.NEW, 0);
        CloudRequest report = request(RequestType.GEN_REPORT, RequestState.NEW, 0);
        // Timestamp 1 makes the report the oldest request in the batch.
        report.setTimestamp(1);

        // The input order is log, data, report, network.
        List<List<CloudRequest>> groups = policy.group(Arrays.asList(log, data, report, network));

        // The output holds the log alone, then data with network, then the report alone. Data and
        // network share a group, and the report ends last despite its position in the input.
        assertEquals(Arrays.asList(Arrays.asList(log), Arrays.asList(data, network), Arrays.asList(report)), groups);
        // The report is older than data but still sorts after it, so the request kind outranks the
        // timestamp in sortOrder.
        assertTrue(policy.sortOrder().compare(report, data) > 0);
        assertTrue(policy.sortOrder().compare(data, report) < 0);
    }
}
