package ch.evvarix.nfcapp.clouddb;

import ch.evvarix.nfcapp.cloud.impl.AppUuid;
import ch.evvarix.nfcapp.cloud.impl.AppUuidAdapter;

import com.raizlabs.android.dbflow.config.FlowManager;

import d.e.a.a.f.e.o;

public class BaseRepository {

    @SuppressWarnings("unchecked")
    private <T> d.e.a.a.h.f_2<T> tableFor(T entity) {
        return FlowManager.g((Class<T>) entity.getClass());
    }

    protected void save(Object entity) {
        tableFor(entity).w(entity);
    }

    protected void delete(Object entity) {
        tableFor(entity).N(entity);
    }

    /**
     * Filters on KEY_PROPERTY equal to uuidKey.
     */
    public AppUuid findByKey(String uuidKey) {
        return (AppUuid) o.c()
        .b(AppUuid.class)
            .v(AppUuidAdapter.KEY_PROPERTY.b(uuidKey))
            .r();
    }

    public void removeAppUuid(AppUuid appUuid) {
        delete(appUuid);
    }
}
