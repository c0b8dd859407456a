// Stand-in for DBFlow 4 (not served): see config.FlowManager.
package com.raizlabs.android.dbflow.structure.database;

/**
 * A compiled statement with 1-based bind positions.
 */
public interface DatabaseStatement {

    void bindLong(int index, long value);

    void bindString(int index, String value);

    void bindNull(int index);

    void bindStringOrNull(int index, String value);

    void bindNumberOrNull(int index, Number value);

    long executeInsert();

    long executeUpdateDelete();

    void close();
}
