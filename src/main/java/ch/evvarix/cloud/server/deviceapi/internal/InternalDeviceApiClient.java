/*
 * Declares two internal endpoints as Retrofit methods that send raw OkHttp request bodies, so
 * callers choose the encoding and media type themselves.
 */
package ch.evvarix.cloud.server.deviceapi.internal;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import okhttp3.RequestBody;

/**
 * Device API for internal use.
 *
 */
public interface InternalDeviceApiClient {

	/**
	 * The device id fills the path segment, and the new name is sent as the whole body; a Void
	 * result means only the status matters.
	 */
	@PUT("devices/{deviceId}/displayname")
	Call<Void> putDisplayName(@Path("deviceId") String deviceId, @Body RequestBody displayName);

	@POST("dataprofiles")
	Call<Void> postDataProfile(@Body RequestBody dataProfile);

}
