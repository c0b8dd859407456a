package ch.evvarix.nfcapp.cloud.status.gen;

import ch.evvarix.nfcapp.cloud.status.gen.model.CloudStatusDto;

import h.a0.f_2;
import h.d_2;

/**
 * The only endpoint here takes no sic or nfcid arguments.
 */
public interface CloudStatusApi {
    /**
     * gibt den Cloudstatus zurück
     */
    @f_2("api/base/v1/cloudstatus")
    d_2<CloudStatusDto> getCloudStatus();
}
