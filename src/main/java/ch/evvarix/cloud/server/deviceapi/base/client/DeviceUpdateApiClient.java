package ch.evvarix.cloud.server.deviceapi.base.client;

import ch.evvarix.cloud.server.deviceapi.base.to.UpdateInquiry;
import ch.evvarix.cloud.server.deviceapi.base.to.UpdateProposal;

import h.a0.a;
import h.a0.o;
import h.d_2;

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
    @o("update")
    d_2<UpdateProposal> inquiry(@a UpdateInquiry request);

}
