package ch.evvarix.cloud.server.deviceapi.base.client;

import ch.evvarix.cloud.server.deviceapi.base.to.DeviceRegistrationRequest;
import ch.evvarix.cloud.server.deviceapi.base.to.DeviceRegistrationResponse;

import h.a0.a;
import h.a0.o;
import h.d_2;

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
    @o("registration")
    d_2<DeviceRegistrationResponse> registerDevice(@a DeviceRegistrationRequest request);

}
