package ch.evvarix.cloud.server.deviceapi.base.client;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.Call;

import okhttp3.ResponseBody;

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
     @GET("download/{key}")
     Call<ResponseBody> download(@Path("key") String key);

}
