/*
 * Shared persistence helpers for repositories: save and delete look up the DBFlow model adapter
 * from the entity's runtime class, and AppUuid rows are found by key and removed through the same
 * delete path.
 */
package ch.evvarix.nfcapp.clouddb;

import ch.evvarix.nfcapp.cloud.impl.AppUuid;
import ch.evvarix.nfcapp.cloud.impl.AppUuidAdapter;

import com.raizlabs.android.dbflow.config.FlowManager;

import com.raizlabs.android.dbflow.sql.language.SQLite;

public class BaseRepository {

    @SuppressWarnings("unchecked")
    private <T> com.raizlabs.android.dbflow.structure.ModelAdapter<T> tableFor(T entity) {
        return FlowManager.getModelAdapter((Class<T>) entity.getClass());
    }

    protected void save(Object entity) {
        tableFor(entity).save(entity);
    }

    protected void delete(Object entity) {
        tableFor(entity).delete(entity);
    }

    /**
     * querySingle yields null when no row has that key.
     */
    public AppUuid findByKey(String uuidKey) {
        return (AppUuid) SQLite.select()
        .from(AppUuid.class)
            .where(AppUuidAdapter.KEY_PROPERTY.eq(uuidKey))
            .querySingle();
    }

    public void removeAppUuid(AppUuid appUuid) {
        delete(appUuid);
    }
}
