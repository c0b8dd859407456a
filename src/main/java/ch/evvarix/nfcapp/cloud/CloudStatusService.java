/*
 * Fetches the cloud service status through a generated CloudStatusApi client. It turns the
 * response into a CloudStatusInfo holding a mapped status level and a URL. Each fetch builds a
 * fresh client from the cache with a new AppInstanceId and runs the call through the base class.
 * Authentication errors and call completion are left unhandled.
 */
package ch.evvarix.nfcapp.cloud;

import ch.evvarix.nfcapp.cloud.impl.BaseCloudCall;
import ch.evvarix.nfcapp.cloud.impl.ServiceClientCache;
import ch.evvarix.nfcapp.cloud.status.gen.CloudStatusApi;
import ch.evvarix.nfcapp.cloud.status.gen.model.CloudStatusDto;
import ch.evvarix.nfcapp.model.config.AppInstanceId;

public final class CloudStatusService extends BaseCloudCall {
    
    private final ServiceClientCache<CloudStatusApi> cloudStatusApiFactory;

    public CloudStatusService(ServiceClientCache<CloudStatusApi> cloudStatusApiFactory) {
        this.cloudStatusApiFactory = cloudStatusApiFactory;
    }

    private CloudStatusApi createApi() {
        return cloudStatusApiFactory.newApiClient(new AppInstanceId());
    }

    @Override
    protected void handleAuthenticationError(int errorCode) {
    }

    @Override
    public void onCallFinished() {
    }

    
    public final CloudStatusInfo fetchStatus() {
        retrofit2.Call<CloudStatusDto> call = createApi().getCloudStatus();
        // the authentication mapper is left to its default
        retrofit2.Response<CloudStatusDto> response = saveExecuteCall(call);
        // A missing response or body makes fetchStatus() return null.
        CloudStatusDto cloudState = response != null ? response.body() : null;
        return (cloudState != null) ? new CloudStatusInfo(CloudStatusMapperKt.toCloudStatus(cloudState.getStatus()), cloudState.getUrl()) : null;
    }
}
