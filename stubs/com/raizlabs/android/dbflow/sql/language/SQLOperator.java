// Stand-in for DBFlow 4 (not served): see config.FlowManager.
package com.raizlabs.android.dbflow.sql.language;

/**
 * A condition that writes itself as SQL, values written as literals.
 */
public interface SQLOperator {

    void appendConditionToQuery(StringBuilder queryBuilder);
}
