/*
 * Declares the version 2 device endpoints as Retrofit methods, whose paths are resolved against
 * the Retrofit instance's base URL. Each method returns a Call, and the HTTP request is made only
 * when that Call is executed or enqueued. Most request and response bodies are transfer objects,
 * handled by the converter configured on the Retrofit instance. Log upload instead sends a
 * LogBody, which writes raw text itself. Device-scoped methods fill the {deviceId} segment from
 * their first argument.
 */
package ch.evvarix.cloud.server.deviceapi.v2.client;

import ch.evvarix.cloud.server.deviceapi.v2.to.ApiInfoV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.ClaimingClearanceRequestV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.ClaimingClearanceV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceInfoV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceNetworkV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.TaskExecutionResultV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.TaskListV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.TaskV2;
import ch.evvarix.cloud.server.deviceapi.v2.to.TransferRequestV2;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Device API in version 2 (V2).
 *
 */
public interface DeviceApiV2Client {

    
    /**
     * Subclasses still have to implement writeTo to stream the log text. The content type is built
     * from charset(), which a subclass may override, e.g. "latin1" gives "text/plain;
     * charset=latin1".
     */
    public static abstract class LogBody extends RequestBody {
        
        public String charset() {
            return "utf-8";
        }
        
        /**
         * MediaType.get throws IllegalArgumentException if the string does not parse, so an
         * overridden charset must be a valid token.
         */
        @Override public MediaType contentType() {
            return MediaType.get("text/plain; charset=" + charset());
        }
    }
    
    
    @GET("api-info")
    Call<ApiInfoV2> getApiInfo();

    @GET("devices/{deviceId}")
    Call<DeviceInfoV2> getDevice(
            @Path("deviceId") String deviceId);

    @GET("devices/{deviceId}/tasks")
    Call<TaskListV2> getDeviceTaskList(
            @Path("deviceId") String deviceId);

    /**
     * Same endpoint as the one-argument overload plus a limit query parameter, e.g. a pageSize of
     * 10 requests tasks?limit=10.
     */
    @GET("devices/{deviceId}/tasks")
    Call<TaskListV2> getDeviceTaskList(
            @Path("deviceId") String deviceId, @Query("limit") int pageSize);

    @GET("devices/{deviceId}/tasks/{taskId}")
    Call<TaskV2> getDeviceTask(
            @Path("deviceId") String deviceId, @Path("taskId") String taskId);

    /**
     * With a Void response only the status code matters; the response body is not read into an
     * object.
     */
    @PUT("devices/{deviceId}/tasks/{taskId}/executionResult")
    Call<Void> putDeviceTaskExecutionResult(
            @Path("deviceId") String deviceId, @Path("taskId") String taskId, @Body TaskExecutionResultV2 result);

    @POST("devices/{deviceId}/claimingClearance")
    Call<ClaimingClearanceV2> postClaimingClearanceRequest(
            @Path("deviceId") String deviceId, @Body ClaimingClearanceRequestV2 requestBody);
    
    @POST("devices/{deviceId}/networks")
    Call<Void> postDeviceNetwork(
            @Path("deviceId") String deviceId, @Body DeviceNetworkV2 networkBody);
    
    @POST("devices/{deviceId}/data")
    Call<Void> postDeviceData(@Path("deviceId") String deviceId, @Body DeviceDataV2 dataBody);
    
    /**
     * Retrofit URL-encodes the env and type values before placing them in their path segments.
     */
    @POST("devices/{deviceId}/logs/{env}/{type}")
    Call<Void> postDeviceLog(@Path("deviceId") String deviceId, @Path("env") String env,
        @Path("type") String type, @Body LogBody logBody);

    @POST("devices/{deviceId}/transfer")
    Call<Void> postDeviceTransfer(@Path("deviceId") String deviceId, @Body TransferRequestV2 transferBody);

    
}
