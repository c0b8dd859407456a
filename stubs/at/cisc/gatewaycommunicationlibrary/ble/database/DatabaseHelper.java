// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the calls of DatabaseManager.
package at.cisc.gatewaycommunicationlibrary.ble.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "gateway_library.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, InstructionPoolEntry.class);
            TableUtils.createTable(connectionSource, FieldTestEntity.class);
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to create gateway library tables", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, InstructionPoolEntry.class, true);
            TableUtils.dropTable(connectionSource, FieldTestEntity.class, true);
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to drop gateway library tables", e);
        }
        onCreate(database, connectionSource);
    }

    public Dao<InstructionPoolEntry, Long> getInstructionPoolEntryDao() throws SQLException {
        return getDao(InstructionPoolEntry.class);
    }

    public Dao<FieldTestEntity, Long> getFieldTestDao() throws SQLException {
        return getDao(FieldTestEntity.class);
    }
}
