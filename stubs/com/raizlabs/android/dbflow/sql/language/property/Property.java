// Stand-in for DBFlow 4 (not served): see config.FlowManager.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A column holding values of type T, making the conditions on it.
 */
public class Property<T> implements IProperty {

    private final Class<?> table;
    private final String columnName;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.columnName = columnName;
    }

    @Override
    public String getQuery() {
        return "`" + columnName + "`";
    }

    @Override
    public Class<?> getTable() {
        return table;
    }

    /**
     * The value written to the database for a model value; the plain property writes it as it is.
     */
    protected Object toDatabaseValue(T value) {
        return value;
    }

    public Operator<T> eq(T value) {
        return Operator.op(getQuery(), "=", toDatabaseValue(value));
    }

    public Operator<T> in(Collection<T> values) {
        List<Object> databaseValues = new ArrayList<>(values.size());
        for (T value : values) {
            databaseValues.add(toDatabaseValue(value));
        }
        return Operator.in(getQuery(), databaseValues);
    }

    public Operator<T> isNull() {
        return Operator.isNull(getQuery());
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
