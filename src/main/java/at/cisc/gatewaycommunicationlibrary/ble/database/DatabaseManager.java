/*
 * An eagerly created singleton that routes generic insert, lookup and sync calls to ORMLite DAOs,
 * chosen by comparing the given class with InstructionPoolEntry or FieldTestEntity. It holds one
 * DatabaseHelper obtained through OpenHelperManager, so openDatabaseManager must run before any
 * query on either class and releaseDatabaseManager drops it again; a query in between those states
 * hits a null helper and throws NullPointerException. Other classes are passed over: insert
 * reports false, get and getNonSynced return null, getAll returns an empty list and updateSync
 * does nothing.
 */
package at.cisc.gatewaycommunicationlibrary.ble.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {
    private static DatabaseManager instance = new DatabaseManager();
    private DatabaseHelper databaseHelper;

    private DatabaseManager() { }

    public static DatabaseManager getInstance() {
        return instance;
    }

    public boolean insert(Object obj) throws SQLException {
        int ret = 0;
        // The match is on the exact class, so a subclass of either entity is not recognised and
        // insert returns false; the result is true only when create reports one affected row.
        if(obj.getClass() == InstructionPoolEntry.class) {
            Dao<InstructionPoolEntry, Long> dao = databaseHelper.getInstructionPoolEntryDao();
            ret = dao.create((InstructionPoolEntry) obj);
        } else if (obj.getClass() == FieldTestEntity.class) {
            Dao<FieldTestEntity, Long> dao = databaseHelper.getFieldTestDao();
            ret = dao.create((FieldTestEntity) obj);
        }

        return ret == 1;
    }

    public <T> T get(Class<T> x, Long id) {
        try {
            if(x == InstructionPoolEntry.class) {
                return (T) databaseHelper.getInstructionPoolEntryDao().queryForId(id);
            } else if (x == FieldTestEntity.class) {
                return (T) databaseHelper.getFieldTestDao().queryForId(id);
            }

        } catch (SQLException e) {
            // The SQLException is printed and swallowed, so a failed lookup returns null just like
            // a missing row.
            e.printStackTrace();
        }

        return null;
    }

    public <T> List<T> getAll(Class<T> x) throws SQLException {
        List<T> items = new ArrayList<>();

        if(x == InstructionPoolEntry.class) {
            items = (List<T>) databaseHelper.getInstructionPoolEntryDao().queryForAll();
        } else if (x == FieldTestEntity.class) {
            items = (List<T>) databaseHelper.getFieldTestDao().queryForAll();
        }

        return items;
    }

    public <T> List<T> getNonSynced(Class<T> x) {
        List<T> items = new ArrayList<>();

        try {
            // InstructionPoolEntry has no sync filter here and always gets an empty list;
            // FieldTestEntity gets the rows whose sync column is false, and an error prints and
            // falls through to null.
            if (x == InstructionPoolEntry.class) {
                return items;
            } else if (x == FieldTestEntity.class) {
                return (List<T>) databaseHelper.getFieldTestDao().queryBuilder()
                        .where().eq("sync", false).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public <T> void updateSync(Class<T> x) throws SQLException {
        if(x == FieldTestEntity.class) {
            // A single UPDATE sets sync to true on every FieldTestEntity row where it is still
            // false.
            UpdateBuilder<FieldTestEntity,Long> updateBuilder = databaseHelper.getFieldTestDao().updateBuilder();
            updateBuilder.updateColumnValue("sync", true);
            updateBuilder.where().eq("sync", false);
            updateBuilder.update();
        }
    }

    public void openDatabaseManager(Context ctx) {
        // A second call keeps the existing helper, so OpenHelperManager is asked only once per
        // open and release cycle.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(ctx, DatabaseHelper.class);
        }
    }

    public void releaseDatabaseManager() {
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
}
