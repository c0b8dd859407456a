// Stand-in for DBFlow 4 (not served): see config.FlowManager.
package com.raizlabs.android.dbflow.structure.database;

public interface OpenHelper {

    /**
     * Opens the database on first use, creating or upgrading it.
     */
    DatabaseWrapper getDatabase();

    void closeDB();
}
