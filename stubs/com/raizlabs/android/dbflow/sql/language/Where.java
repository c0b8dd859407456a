// Stand-in for DBFlow 4 (not served): see config.FlowManager.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A whole statement: its start (SELECT/DELETE ... FROM, or UPDATE ... SET), the conditions and the ordering.
 */
public class Where<T> {

    private final String queryStart;
    private final Class<T> table;
    private final boolean count;
    private final OperatorGroup operatorGroup = OperatorGroup.nonGroupingClause();
    private final List<String> orderBys = new ArrayList<>();

    Where(String queryStart, Class<T> table, boolean count) {
        this.queryStart = queryStart;
        this.table = table;
        this.count = count;
    }

    public Where<T> and(SQLOperator condition) {
        operatorGroup.and(condition);
        return this;
    }

    public Where<T> or(SQLOperator condition) {
        operatorGroup.or(condition);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderBys.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    public String getQuery() {
        StringBuilder query = new StringBuilder(queryStart);
        if (operatorGroup.size() > 0) {
            query.append(" WHERE ");
            operatorGroup.appendConditionToQuery(query);
        }
        if (!orderBys.isEmpty()) {
            query.append(" ORDER BY ");
            for (int i = 0; i < orderBys.size(); i++) {
                query.append(i > 0 ? "," : "").append(orderBys.get(i));
            }
        }
        return query.toString();
    }

    private DatabaseWrapper database() {
        return FlowManager.getWritableDatabaseForTable(table);
    }

    public List<T> queryList() {
        return load(getQuery(), -1);
    }

    public T querySingle() {
        List<T> list = load(getQuery() + " LIMIT 1", 1);
        return list.isEmpty() ? null : list.get(0);
    }

    private List<T> load(String query, int max) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<T> models = new ArrayList<>();
        FlowCursor cursor = database().rawQuery(query, null);
        try {
            while ((max < 0 || models.size() < max) && cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * For a count query: whether the count is above 0; otherwise whether any row matches.
     */
    public boolean hasData(DatabaseWrapper wrapper) {
        FlowCursor cursor = wrapper.rawQuery(getQuery(), null);
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            return !count || cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public boolean hasData() {
        return hasData(database());
    }

    public void execute() {
        execute(database());
    }

    /**
     * Runs the statement with execSQL and does nothing more; DBFlow's execute also tells its
     * table-change listeners that the table changed.
     */
    public void execute(DatabaseWrapper wrapper) {
        wrapper.execSQL(getQuery());
    }
}
