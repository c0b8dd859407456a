/*
 * Retrofit interface with one GET call that returns the cloud status as a CloudStatusDto. The
 * returned Call must be executed or enqueued before it sends anything.
 */
package ch.evvarix.nfcapp.cloud.status.gen;

import ch.evvarix.nfcapp.cloud.status.gen.model.CloudStatusDto;

import retrofit2.http.GET;
import retrofit2.Call;

public interface CloudStatusApi {
    /**
     * gibt den Cloudstatus zurück
     */
    @GET("api/base/v1/cloudstatus")
    Call<CloudStatusDto> getCloudStatus();
}
