// Stand-in for DBFlow 4 (not served): see config.FlowManager.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor whose *OrDefault getters give 0 or null for a missing column or an SQL NULL.
 */
public class FlowCursor extends CursorWrapper {

    private FlowCursor(Cursor cursor) {
        super(cursor);
    }

    public static FlowCursor from(Cursor cursor) {
        return cursor instanceof FlowCursor ? (FlowCursor) cursor : new FlowCursor(cursor);
    }

    public int getIntOrDefault(String columnName) {
        int index = getColumnIndex(columnName);
        return (index != -1 && !isNull(index)) ? getInt(index) : 0;
    }

    public long getLongOrDefault(String columnName) {
        int index = getColumnIndex(columnName);
        return (index != -1 && !isNull(index)) ? getLong(index) : 0L;
    }

    public String getStringOrDefault(String columnName) {
        int index = getColumnIndex(columnName);
        return (index != -1 && !isNull(index)) ? getString(index) : null;
    }
}
