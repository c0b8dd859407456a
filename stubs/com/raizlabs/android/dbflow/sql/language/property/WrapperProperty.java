// Stand-in for DBFlow 4 (not served): see config.FlowManager.
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * A column stored as T for model values V (e.g. an enum stored by name).
 */
public class WrapperProperty<T, V> extends Property<V> {

    public WrapperProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }
}
