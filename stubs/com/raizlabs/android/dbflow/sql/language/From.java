// Stand-in for DBFlow 4 (not served): see config.FlowManager.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.List;

/**
 * The FROM part of a SELECT or DELETE; everything else is done by the Where it starts.
 */
public class From<T> {

    private final String queryStart;
    private final Class<T> table;
    private final boolean count;

    From(String queryStart, Class<T> table, boolean count) {
        this.queryStart = queryStart;
        this.table = table;
        this.count = count;
    }

    public Where<T> where(SQLOperator... conditions) {
        // The table name is looked up when the Where is made, so FlowManager must be initialized
        // by then; DBFlow reads the name each time the query text is built.
        Where<T> where = new Where<>(queryStart + " FROM " + FlowManager.getTableName(table), table, count);
        for (SQLOperator condition : conditions) {
            where.and(condition);
        }
        return where;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        return where().orderBy(property, ascending);
    }

    public List<T> queryList() {
        return where().queryList();
    }

    public T querySingle() {
        return where().querySingle();
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        return where().hasData(wrapper);
    }

    public void execute() {
        where().execute();
    }

    public void execute(DatabaseWrapper wrapper) {
        where().execute(wrapper);
    }
}
