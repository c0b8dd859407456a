// Stand-in for DBFlow 4's dbflow-sqlcipher module (not served): the DatabaseStatement over a SQLCipher statement.
package com.raizlabs.android.dbflow.sqlcipher;

import com.raizlabs.android.dbflow.structure.database.BaseDatabaseStatement;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Binds only longs, strings and null, while DBFlow's statement also binds doubles and blobs.
 */
public class SQLCipherStatement extends BaseDatabaseStatement {

    private final SQLiteStatement statement;

    SQLCipherStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    @Override
    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    @Override
    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    @Override
    public void bindNull(int index) {
        statement.bindNull(index);
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }

    @Override
    public long executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Override
    public void close() {
        statement.close();
    }
}
