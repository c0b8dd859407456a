// Stand-in for DBFlow 4 (not served): see config.FlowManager.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * The SET part of an UPDATE: the given operators are the column assignments.
 */
public class Set<T> {

    private final Class<T> table;
    private final SQLOperator[] assignments;

    Set(Class<T> table, SQLOperator[] assignments) {
        this.table = table;
        this.assignments = assignments;
    }

    public Where<T> where(SQLOperator... conditions) {
        // The UPDATE text is fixed here, when the Where is made; DBFlow builds it again each time
        // the query is read.
        StringBuilder query = new StringBuilder("UPDATE ").append(FlowManager.getTableName(table)).append(" SET ");
        for (int i = 0; i < assignments.length; i++) {
            if (i > 0) {
                query.append(',');
            }
            assignments[i].appendConditionToQuery(query);
        }
        Where<T> where = new Where<>(query.toString(), table, false);
        for (SQLOperator condition : conditions) {
            where.and(condition);
        }
        return where;
    }

    public void execute() {
        where().execute();
    }

    public void execute(DatabaseWrapper wrapper) {
        where().execute(wrapper);
    }
}
