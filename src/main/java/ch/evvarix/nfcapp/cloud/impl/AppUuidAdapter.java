/*
 * Maps AppUuid objects to a SQLite table through a DBFlow ModelAdapter. It supplies the SQL to
 * create the table and to insert, update and delete rows, and it binds the model's key and uuid
 * fields into the matching placeholders. Rows are identified by key alone, the primary key, so
 * exists() and the delete and update WHERE clauses all match on key. Columns are read back by
 * name, so the column names in the SQL strings, the two properties and loadFromCursor must stay in
 * step.
 */
package ch.evvarix.nfcapp.cloud.impl;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class AppUuidAdapter extends ModelAdapter<AppUuid> {


    /**
     * Typed column properties used to build query conditions; their name strings must match the
     * column names in getCreationQuery().
     */
    public static final Property<String> KEY_PROPERTY = new Property<String>(AppUuid.class, "key");

    public static final Property<String> UUID_PROPERTY = new Property<String>(AppUuid.class, "uuid");


    @Override
    public final Class<AppUuid> getModelClass() {
        return AppUuid.class;
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, AppUuid model) {
        // Binds only the key, matching the single placeholder of the DELETE statement in getDeleteStatementQuery().
        statement.bindStringOrNull(1, model.key);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, AppUuid model, int start) {
        // Binds key then uuid after the offset, in the column order of the INSERT statement in
        // getCompiledStatementQuery().
        statement.bindStringOrNull(start + 1, model.key);
        statement.bindStringOrNull(start + 2, model.uuid);
    }

    @Override
    public final boolean exists(AppUuid model, DatabaseWrapper wrapper) {
        // Counts rows that match the primary-key clause, so a model exists when a row with its key
        // is present, whatever uuid that row holds.
        return SQLite.selectCountOf().from(AppUuid.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, AppUuid model) {
        // Three bindings for the UPDATE in getUpdateStatementQuery(): new key, new uuid, then the key used in the WHERE
        // clause.
        statement.bindStringOrNull(1, model.key);
        statement.bindStringOrNull(2, model.uuid);
        statement.bindStringOrNull(3, model.key);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, AppUuid model) {
        model.key = cursor.getStringOrDefault("key");
        model.uuid = cursor.getStringOrDefault("uuid");
    }

    @Override
    public final AppUuid newInstance() {
        return new AppUuid();
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `AppUuid` WHERE `key`=?";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `AppUuid`(`key`,`uuid`) VALUES (?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Key is both set and matched with the same bound value, so an update can only rewrite the
        // uuid of the row with that key.
        return "UPDATE `AppUuid` SET `key`=?,`uuid`=? WHERE `key`=?";
    }

    @Override
    public final String getCreationQuery() {
        // Key is the primary key, so a second plain insert with a key that already exists fails on
        // the constraint instead of adding a row.
        return "CREATE TABLE IF NOT EXISTS `AppUuid`(`key` TEXT, `uuid` TEXT, PRIMARY KEY(`key`))";
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(AppUuid model) {
        // WHERE condition on key alone; exists() builds its count query from it.
        OperatorGroup condition = OperatorGroup.clause();
        condition.and(KEY_PROPERTY.eq(model.key));
        return condition;
    }

    /**
     * Both column properties, in the same order as the table's columns.
     */
    public final static IProperty[] ALL_PROPERTIES = new IProperty[]{KEY_PROPERTY, UUID_PROPERTY};

    @Override
    public final String getTableName() {
        return "`AppUuid`";
    }

    public AppUuidAdapter(DatabaseDefinition databaseHolder) {
        super(databaseHolder);
    }
}
