/*
 * Mutable holder for one queued upload: who sent it, for which device, what payload and type, and
 * where it stands. A new request starts as NEW with zero retries. eventState, httpErrorCode,
 * retryCount and sendTimestamp are then updated through setters and incrementRetryCount. The
 * correlation id is kept as a plain string and wrapped in AppInstanceId only when it is read.
 */
package ch.evvarix.nfcapp.cloud;

import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.model.config.AppInstanceId;

/**
 * One queued cloud upload (a row of the ScanEvent table, see CloudRequestTable).
 */
public class CloudRequest {

    /**
     * The class never changes this state by itself; it moves only through setEventState.
     */
    public enum RequestState {
        NEW, SENT, ERROR, HTTP_ERROR, AUTHENTICATION_ERROR, IRRECOVERABLE
    }

    public enum RequestType {
        DEVICE_DATA, BROKERED_NETWORK_INFORMATION, EVENT_LOG_MESSAGE, GEN_REPORT
    }

    private int id;
    private CloudDevice cloudDevice;
    private CloudPayload cloudRequestPayload;
    private CloudUser user;
    private long timestamp;
    /**
     * Both constructors leave this at NEW.
     */
    private RequestState eventState = RequestState.NEW;
    private String errorMessage;
    private RequestType type;
    private int httpErrorCode;
    /**
     * incrementRetryCount adds one with no upper bound; for example, 2 becomes 3. No retry limit
     * is kept here.
     */
    private int retryCount;
    private long sendTimestamp;
    /**
     * Plain string form of the correlation id; setCorrelationIdValue(null) makes getCorrelationId
     * return null.
     */
    private String correlationIdValue;

    public CloudRequest() {
    }

    /**
     * Leaves id, type, device and payload at null or 0 until their setters are called.
     */
    public CloudRequest(CloudUser user, long timestamp) {
        this.user = user;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CloudDevice getCloudDevice() {
        return cloudDevice;
    }

    public void setCloudDevice(CloudDevice cloudDevice) {
        this.cloudDevice = cloudDevice;
    }

    public CloudPayload getCloudRequestPayload() {
        return cloudRequestPayload;
    }

    public void setCloudRequestPayload(CloudPayload cloudRequestPayload) {
        this.cloudRequestPayload = cloudRequestPayload;
    }

    public CloudUser getUser() {
        return user;
    }

    public void setUser(CloudUser user) {
        this.user = user;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public RequestState getEventState() {
        return eventState;
    }

    public void setEventState(RequestState eventState) {
        this.eventState = eventState;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public RequestType getType() {
        return type;
    }

    public void setType(RequestType type) {
        this.type = type;
    }

    public int getHttpErrorCode() {
        return httpErrorCode;
    }

    public void setHttpErrorCode(int httpErrorCode) {
        this.httpErrorCode = httpErrorCode;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    public long getSendTimestamp() {
        return sendTimestamp;
    }

    public void setSendTimestamp(long sendTimestamp) {
        this.sendTimestamp = sendTimestamp;
    }

    public String getCorrelationIdValue() {
        return correlationIdValue;
    }

    public void setCorrelationIdValue(String correlationIdValue) {
        this.correlationIdValue = correlationIdValue;
    }

    /**
     * Null when the request carries no correlation id.
     */
    public AppInstanceId getCorrelationId() {
        // Builds a new AppInstanceId on each call from the stored string, so two calls give two
        // separate objects.
        return correlationIdValue != null ? new AppInstanceId(correlationIdValue) : null;
    }
}
