// Stand-in for DBFlow 4's dbflow-sqlcipher module (not served): the encrypted open helper, handing on to the
// served SQLCipher for Android (net.zetetic:android-database-sqlcipher). Loading SQLCipher's native library in the
// constructor throws UnsatisfiedLinkError where it is not available (e.g. on the JVM), as in DBFlow.
package com.raizlabs.android.dbflow.sqlcipher;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseHelperDelegate;
import com.raizlabs.android.dbflow.structure.database.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class SQLCipherOpenHelper extends SQLiteOpenHelper implements OpenHelper {

    private final DatabaseHelperDelegate databaseHelperDelegate;
    private SQLCipherDatabase cipherDatabase;

    public SQLCipherOpenHelper(DatabaseDefinition databaseDefinition, DatabaseHelperListener listener) {
        super(FlowManager.getContext(), databaseDefinition.getDatabaseFileName(), null, databaseDefinition.getDatabaseVersion());
        SQLiteDatabase.loadLibs(FlowManager.getContext());
        databaseHelperDelegate = new DatabaseHelperDelegate(listener, databaseDefinition);
    }

    /**
     * The password of the database.
     */
    protected abstract String getCipherSecret();

    @Override
    public synchronized DatabaseWrapper getDatabase() {
        if (cipherDatabase == null || !cipherDatabase.getDatabase().isOpen()) {
            cipherDatabase = SQLCipherDatabase.from(getWritableDatabase(getCipherSecret()));
        }
        return cipherDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        databaseHelperDelegate.onCreate(SQLCipherDatabase.from(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        databaseHelperDelegate.onUpgrade(SQLCipherDatabase.from(db), oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        databaseHelperDelegate.onOpen(SQLCipherDatabase.from(db));
    }

    @Override
    public synchronized void closeDB() {
        close();
        cipherDatabase = null;
    }
}
