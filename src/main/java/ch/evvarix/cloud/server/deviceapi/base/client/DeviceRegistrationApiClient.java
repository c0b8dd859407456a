package ch.evvarix.cloud.server.deviceapi.base.client;

import ch.evvarix.cloud.server.deviceapi.base.to.DeviceRegistrationRequest;
import ch.evvarix.cloud.server.deviceapi.base.to.DeviceRegistrationResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.Call;

/**
 * Retrofit client to access the registration API (device)
 * 
*/
public interface DeviceRegistrationApiClient {

    /**
     * Register a device
     *
     * @param request The Registration request
     * @return The Registration response
     */
    @POST("registration")
    Call<DeviceRegistrationResponse> registerDevice(@Body DeviceRegistrationRequest request);

}
