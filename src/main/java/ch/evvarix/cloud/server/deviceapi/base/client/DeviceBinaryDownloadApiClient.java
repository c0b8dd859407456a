package ch.evvarix.cloud.server.deviceapi.base.client;

import h.a0.f_2;
import h.a0.s;
import h.d_2;

import okhttp3.g0;

/**
 * Retrofit client to access the devices binary downloads
 * 
*/
public interface DeviceBinaryDownloadApiClient {

     /**
     * Download a binary
     *
     * @param key The download key
     * @return The response body
     */
     @f_2("download/{key}")
     d_2<g0> download(@s("key") String key);

}
