// Stand-in for DBFlow 4 (not served): see config.FlowManager.
package com.raizlabs.android.dbflow.sql.language;

import android.database.DatabaseUtils;

import java.util.Collection;

/**
 * A condition on one column, e.g. {@code `id`=5}, {@code `type` IN ('A','B')} or {@code `type` IS NULL}; also used
 * as the column assignment of an UPDATE.
 */
public class Operator<T> implements SQLOperator {

    private final String condition;

    Operator(String condition) {
        this.condition = condition;
    }

    public static <T> Operator<T> op(String columnName, String operation, Object value) {
        return new Operator<>(columnName + operation + convertValueToString(value));
    }

    public static <T> Operator<T> in(String columnName, Collection<?> values) {
        StringBuilder builder = new StringBuilder(columnName).append(" IN (");
        boolean first = true;
        for (Object value : values) {
            if (!first) {
                builder.append(',');
            }
            builder.append(convertValueToString(value));
            first = false;
        }
        return new Operator<>(builder.append(')').toString());
    }

    public static <T> Operator<T> isNull(String columnName) {
        return new Operator<>(columnName + " IS NULL");
    }

    /**
     * Numbers as they are, booleans as 1/0, enums by name and everything else as an escaped string; null as NULL.
     */
    public static String convertValueToString(Object value) {
        if (value == null) {
            return "NULL";
        } else if (value instanceof Number) {
            return value.toString();
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        } else if (value instanceof Enum) {
            return DatabaseUtils.sqlEscapeString(((Enum<?>) value).name());
        } else {
            return DatabaseUtils.sqlEscapeString(value.toString());
        }
    }

    @Override
    public void appendConditionToQuery(StringBuilder queryBuilder) {
        queryBuilder.append(condition);
    }
}
