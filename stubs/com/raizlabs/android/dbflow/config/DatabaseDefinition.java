// Stand-in for DBFlow 4 (not served): see FlowManager. The app's generated database class extends it.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowSQLiteOpenHelper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One database: its name, version, tables (model adapters) and migrations by version.
 */
public abstract class DatabaseDefinition {

    private final Map<Integer, List<Migration>> migrationMap = new HashMap<>();
    private final Map<Class<?>, ModelAdapter> modelAdapters = new LinkedHashMap<>();
    private OpenHelper openHelper;

    protected <T> void addModelAdapter(ModelAdapter<T> modelAdapter, DatabaseHolder holder) {
        holder.putDatabaseForTable(modelAdapter.getModelClass(), this);
        modelAdapters.put(modelAdapter.getModelClass(), modelAdapter);
    }

    protected void addMigration(int version, Migration migration) {
        List<Migration> migrations = migrationMap.get(version);
        if (migrations == null) {
            migrations = new ArrayList<>();
            migrationMap.put(version, migrations);
        }
        migrations.add(migration);
    }

    public Map<Integer, List<Migration>> getMigrations() {
        return migrationMap;
    }

    public List<ModelAdapter> getModelAdapters() {
        return new ArrayList<>(modelAdapters.values());
    }

    @SuppressWarnings("unchecked")
    public <T> ModelAdapter<T> getModelAdapterForTable(Class<T> table) {
        return modelAdapters.get(table);
    }

    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public String getDatabaseFileName() {
        return getDatabaseName() + ".db";
    }

    /**
     * Created on first use from the configuration FlowManager holds at that moment: the configured creator's helper,
     * or the plain SQLite helper when the database has no configuration.
     */
    public synchronized OpenHelper getHelper() {
        // Both helpers get null as their helper listener, and nothing is restored from a backup;
        // DBFlow passes the database's own helper listener and restores from backup right after it
        // creates the helper.
        if (openHelper == null) {
            DatabaseConfig config = FlowManager.getConfig().databaseConfigMap().get(getAssociatedDatabaseClassFile());
            if (config == null || config.helperCreator() == null) {
                openHelper = new FlowSQLiteOpenHelper(this, null);
            } else {
                openHelper = config.helperCreator().createHelper(this, null);
            }
        }
        return openHelper;
    }

    public DatabaseWrapper getWritableDatabase() {
        return getHelper().getDatabase();
    }

    public synchronized void destroy() {
        if (openHelper != null) {
            openHelper.closeDB();
            openHelper = null;
        }
    }
}
