package ch.evvarix.cloud.server.deviceapi.base.client;

import ch.evvarix.cloud.server.deviceapi.base.to.UpdateInquiry;
import ch.evvarix.cloud.server.deviceapi.base.to.UpdateProposal;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.Call;

/**
 * Retrofit client to access the update API
 * 
*/
public interface DeviceUpdateApiClient {

    /**
     * Inquire on possible software updates.
     *
     * @param request The request body data
     * @return The inquiry result
     */
    @POST("update")
    Call<UpdateProposal> inquiry(@Body UpdateInquiry request);

}
