// Stand-in for DBFlow 4 (not served): see config.FlowManager.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions joined by AND/OR in the order they were added; a group inside another is put in parentheses.
 */
public class OperatorGroup implements SQLOperator {

    private final List<SQLOperator> conditions = new ArrayList<>();
    private final List<String> separators = new ArrayList<>();
    private final boolean useParenthesis;

    OperatorGroup(boolean useParenthesis) {
        this.useParenthesis = useParenthesis;
    }

    public static OperatorGroup clause() {
        return new OperatorGroup(true);
    }

    static OperatorGroup nonGroupingClause() {
        return new OperatorGroup(false);
    }

    public OperatorGroup and(SQLOperator condition) {
        return operator("AND", condition);
    }

    public OperatorGroup or(SQLOperator condition) {
        return operator("OR", condition);
    }

    private OperatorGroup operator(String separator, SQLOperator condition) {
        if (condition != null) {
            separators.add(separator);
            conditions.add(condition);
        }
        return this;
    }

    public int size() {
        return conditions.size();
    }

    @Override
    public void appendConditionToQuery(StringBuilder queryBuilder) {
        // An empty group still writes an empty pair of parentheses here; DBFlow writes the
        // parentheses only when the group holds at least one condition.
        if (useParenthesis) {
            queryBuilder.append('(');
        }
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                queryBuilder.append(' ').append(separators.get(i)).append(' ');
            }
            conditions.get(i).appendConditionToQuery(queryBuilder);
        }
        if (useParenthesis) {
            queryBuilder.append(')');
        }
    }
}
