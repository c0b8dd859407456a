// Stand-in for DBFlow 4 (not served): see config.FlowManager.
package com.raizlabs.android.dbflow.structure.database;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The work shared by the plain and the SQLCipher helper: on create, every table is created and every migration
 * runs (as in DBFlow); on upgrade, missing tables are created and the migrations of the versions after the old
 * one run in version order.
 */
public class DatabaseHelperDelegate {

    private final DatabaseHelperListener listener;
    private final DatabaseDefinition databaseDefinition;

    public DatabaseHelperDelegate(DatabaseHelperListener listener, DatabaseDefinition databaseDefinition) {
        this.listener = listener;
        this.databaseDefinition = databaseDefinition;
    }

    public void onCreate(DatabaseWrapper database) {
        if (listener != null) {
            listener.onCreate(database);
        }
        executeTableCreations(database);
        executeMigrations(database, -1, database.getVersion());
    }

    public void onUpgrade(DatabaseWrapper database, int oldVersion, int newVersion) {
        if (listener != null) {
            listener.onUpgrade(database, oldVersion, newVersion);
        }
        executeTableCreations(database);
        executeMigrations(database, oldVersion, newVersion);
    }

    public void onOpen(DatabaseWrapper database) {
        if (listener != null) {
            listener.onOpen(database);
        }
    }

    private void executeTableCreations(DatabaseWrapper database) {
        for (ModelAdapter modelAdapter : databaseDefinition.getModelAdapters()) {
            database.execSQL(modelAdapter.getCreationQuery());
        }
    }

    private void executeMigrations(DatabaseWrapper database, int oldVersion, int newVersion) {
        Map<Integer, List<Migration>> migrationMap = databaseDefinition.getMigrations();
        List<Integer> versions = new ArrayList<>(migrationMap.keySet());
        Collections.sort(versions);
        for (Integer version : versions) {
            if (version > oldVersion && version <= newVersion) {
                for (Migration migration : migrationMap.get(version)) {
                    migration.onPreMigrate();
                    migration.migrate(database);
                    migration.onPostMigrate();
                }
            }
        }
    }
}
