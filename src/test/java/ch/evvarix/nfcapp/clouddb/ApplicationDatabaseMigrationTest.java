/*
 * Builds an SQLite file by hand at an older schema version, lets DBFlow open it and checks the
 * tables after the upgrade to version 7. oldDatabase creates the file and stamps the version. open
 * initialises FlowManager and returns the writable database. count reads a single integer result.
 * Each test must close its raw handle before calling open. closeDatabase destroys FlowManager
 * after every test so the next one starts from a new initialisation.
 */
package ch.evvarix.nfcapp.clouddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import ch.evvarix.nfcapp.application.ManifestAppTestRunner;
import org.robolectric.annotation.Config;

/** Opening a database of an older version runs the migrations of CloudRequestColumns. */
@RunWith(ManifestAppTestRunner.class)
@Config(application = android.app.Application.class)
public class ApplicationDatabaseMigrationTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @After
    public void closeDatabase() {
        // Without this call, the next test's FlowManager.init would meet the database already set
        // up by this one.
        FlowManager.destroy();
    }

    private SQLiteDatabase oldDatabase(int version) {
        // This is the same file that FlowManager later opens as "ApplicationDatabase", so the
        // hand-made tables are the ones that get upgraded.
        File file = context.getDatabasePath("ApplicationDatabase.db");
        // The databases directory may not exist yet in a new test sandbox, and
        // openOrCreateDatabase does not create parent directories.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The stored version is what Android's open helper compares with the current one when
        // choosing which upgrade steps run.
        db.setVersion(version);
        return db;
    }

    private DatabaseWrapper open() {
        FlowManager.init(new FlowConfig.Builder(context).openDatabasesOnInit(true).build());
        return FlowManager.getDatabase("ApplicationDatabase").getWritableDatabase();
    }

    private static int count(DatabaseWrapper db, String query) {
        Cursor cursor = db.rawQuery(query, null);
        try {
            cursor.moveToFirst();
            // COUNT(*) always yields exactly one row, so the count sits in column 0 of the first
            // row.
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void firstVersionGetsTheNewColumnsAndItsDeviceDataIsDropped() {
        SQLiteDatabase db = oldDatabase(1);
        db.execSQL("CREATE TABLE `CloudUser`(`id` TEXT, `accessToken` TEXT, `refreshToken` TEXT, `lastLogin` INTEGER, `email` TEXT, `lastName` TEXT, `firstName` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE `ScanEvent`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `cloudDevice` TEXT, `sampleValues` TEXT, `user_id` TEXT, `timestamp` INTEGER, `eventState` TEXT)");
        // One untyped row is inserted so that the test can show the upgrade removes device data.
        db.execSQL("INSERT INTO `ScanEvent`(`timestamp`,`eventState`) VALUES (1000,'NEW')");
        db.close();

        DatabaseWrapper upgraded = open();

        // A database opened at version 1 ends at version 7, so every step from 1 to 7 ran.
        assertEquals(7, upgraded.getVersion());
        assertEquals(0, count(upgraded, "SELECT COUNT(*) FROM `ScanEvent`"));
        // LIMIT 0 returns no rows but still exposes the column names, so getColumnIndex returns -1
        // only for a missing column.
        Cursor columns = upgraded.rawQuery("SELECT * FROM `ScanEvent` LIMIT 0", null);
        for (String column : new String[]{"type", "errorMessage", "correlationId", "httpErrorCode", "retryCount", "sendTimestamp"}) {
            // The column name is the assertion message, so a failure names the missing column.
            assertNotEquals(column, -1, columns.getColumnIndex(column));
        }
        columns.close();
        Cursor userColumns = upgraded.rawQuery("SELECT * FROM `CloudUser` LIMIT 0", null);
        assertNotEquals(-1, userColumns.getColumnIndex("roles"));
        userColumns.close();
    }

    @Test
    public void lastStepDropsOnlyDeviceData() {
        // A version 6 schema already has every column, so only the final step runs.
        SQLiteDatabase db = oldDatabase(6);
        db.execSQL("CREATE TABLE `CloudUser`(`id` TEXT, `accessToken` TEXT, `refreshToken` TEXT, `lastLogin` INTEGER, `email` TEXT, `lastName` TEXT, `firstName` TEXT, `roles` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE `ScanEvent`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `cloudDevice` TEXT, `sampleValues` TEXT, `user_id` TEXT, `timestamp` INTEGER, `eventState` TEXT, `errorMessage` TEXT, `type` TEXT, `httpErrorCode` INTEGER, `retryCount` INTEGER, `sendTimestamp` INTEGER, `correlationId` TEXT)");
        db.execSQL("INSERT INTO `ScanEvent`(`timestamp`,`type`) VALUES (1000,'DEVICE_DATA')");
        db.execSQL("INSERT INTO `ScanEvent`(`timestamp`,`type`) VALUES (2000,'GEN_REPORT')");
        db.close();

        DatabaseWrapper upgraded = open();

        assertEquals(1, count(upgraded, "SELECT COUNT(*) FROM `ScanEvent`"));
        // Of the DEVICE_DATA row and the GEN_REPORT row, only the report row is left.
        assertEquals(1, count(upgraded, "SELECT COUNT(*) FROM `ScanEvent` WHERE `type`='GEN_REPORT'"));
    }
}
