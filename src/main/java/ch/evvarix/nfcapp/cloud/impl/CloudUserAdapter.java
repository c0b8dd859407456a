/*
 * Maps CloudUser to the SQLite table CloudUser for DBFlow, with id as the primary key. The static
 * properties name the columns, and each bind method fills the placeholders of one SQL string in
 * the same column order. A new column therefore has to appear in the queries, both binders,
 * loadFromCursor and allColumnProperties. lastLogin is the only converted column: it is stored as
 * INTEGER through the DateConverter taken from the database holder, while every other column is
 * TEXT.
 */
package ch.evvarix.nfcapp.cloud.impl;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

/**
 * DBFlow model adapter.
 */
public final class CloudUserAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter<CloudUser> {

    public static final Property<String> idProperty = new Property<>(CloudUser.class, "id");

    public static final Property<String> accessTokenProperty = new Property<>(CloudUser.class, "accessToken");

    public static final Property<String> refreshTokenProperty = new Property<>(CloudUser.class, "refreshToken");

    /**
     * The converter is found through the table's registered adapter, because dateConverter is an
     * instance field set in the constructor.
     */
    public static final TypeConvertedProperty<Long, Date> lastLoginProperty = new TypeConvertedProperty<>(CloudUser.class, "lastLogin", true,
            new TypeConvertedProperty.TypeConverterGetter() {
                @Override
                public TypeConverter getTypeConverter(Class<?> table) {
                    return ((CloudUserAdapter) FlowManager.getInstanceAdapter(table)).dateConverter;
                }
            });

    public static final Property<String> emailProperty = new Property<>(CloudUser.class, "email");

    public static final Property<String> lastNameProperty = new Property<>(CloudUser.class, "lastName");

    public static final Property<String> firstNameProperty = new Property<>(CloudUser.class, "firstName");

    public static final Property<String> rolesProperty = new Property<>(CloudUser.class, "roles");

    /**
     * The order matches the column list of the insert query.
     */
    public static final IProperty[] allColumnProperties = {
            idProperty, accessTokenProperty,
            refreshTokenProperty, lastLoginProperty, emailProperty, lastNameProperty, firstNameProperty,
            rolesProperty};

    private final com.raizlabs.android.dbflow.converter.DateConverter dateConverter;

    public CloudUserAdapter(DatabaseHolder holder, com.raizlabs.android.dbflow.config.DatabaseDefinition fillInDefinition) {
        super(fillInDefinition);
        // The holder is queried with Date.class and the result is cast, so it has to hold a
        // DateConverter for Date.
        dateConverter = (com.raizlabs.android.dbflow.converter.DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final String getTableName() {
        return "`CloudUser`";
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, CloudUser model) {
        // Placeholders 1 to 8 rewrite every column, id included. Placeholder 9 binds the id again
        // for the WHERE clause, so only the row whose id equals the model's id is updated.
        statement.bindStringOrNull(1, model.getId());
        statement.bindStringOrNull(2, model.getAccessToken());
        statement.bindStringOrNull(3, model.getRefreshToken());
        // A null date is bound as SQL NULL; otherwise the converter turns the date into a number.
        statement.bindNumberOrNull(4, model.getLastLogin() != null ? dateConverter.getDBValue(model.getLastLogin()) : null);
        statement.bindStringOrNull(5, model.getEmail());
        statement.bindStringOrNull(6, model.getLastName());
        statement.bindStringOrNull(7, model.getFirstName());
        statement.bindStringOrNull(8, model.getRoles());
        statement.bindStringOrNull(9, model.getId());
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement,
            CloudUser model, int start) {
        // start shifts every index so the same binding works when the first placeholder is not 1.
        // With start 0 the indices run from 1 to 8, matching the eight insert placeholders.
        statement.bindStringOrNull(1 + start, model.getId());
        statement.bindStringOrNull(2 + start, model.getAccessToken());
        statement.bindStringOrNull(3 + start, model.getRefreshToken());
        statement.bindNumberOrNull(4 + start, model.getLastLogin() != null ? dateConverter.getDBValue(model.getLastLogin()) : null);
        statement.bindStringOrNull(5 + start, model.getEmail());
        statement.bindStringOrNull(6 + start, model.getLastName());
        statement.bindStringOrNull(7 + start, model.getFirstName());
        statement.bindStringOrNull(8 + start, model.getRoles());
    }

    @Override
    @SuppressWarnings("unchecked")
    public final OperatorGroup getPrimaryConditionClause(CloudUser model) {
        // Rows are matched on id alone, as in the delete and update WHERE clauses.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(idProperty.eq(model.getId()));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `CloudUser`(`id`,`accessToken`,`refreshToken`,`lastLogin`,`email`,`lastName`,`firstName`,`roles`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes this query do nothing when the table is already present.
        return "CREATE TABLE IF NOT EXISTS `CloudUser`(`id` TEXT, `accessToken` TEXT, " +
                "`refreshToken` TEXT, `lastLogin` INTEGER, " +
                "`email` TEXT, `lastName` TEXT, `firstName` TEXT, `roles` TEXT, PRIMARY KEY(`id`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `CloudUser` WHERE `id`=?";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `CloudUser` SET `id`=?,`accessToken`=?,`refreshToken`=?,`lastLogin`=?," +
                "`email`=?,`lastName`=?,`firstName`=?,`roles`=? WHERE `id`=?";
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement,
            CloudUser model) {
        statement.bindStringOrNull(1, model.getId());
    }

    @Override
    public final boolean exists(CloudUser model, DatabaseWrapper wrapper) {
        // This builds on the same id-only clause as getPrimaryConditionClause.
        return SQLite.selectCountOf().from(CloudUser.class).
                where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor,
            CloudUser model) {
        // Text columns are read with getStringOrDefault rather than by index.
        model.setId(cursor.getStringOrDefault("id"));
        model.setAccessToken(cursor.getStringOrDefault("accessToken"));
        model.setRefreshToken(cursor.getStringOrDefault("refreshToken"));
        // getColumnIndex returns -1 when the cursor lacks the column. Both a missing column and a
        // NULL value go to getModelValue(null) instead of reading a long.
        int index_LastLogin = cursor.getColumnIndex("lastLogin");
        model.setLastLogin(index_LastLogin != -1 && !cursor.isNull(
                index_LastLogin) ? dateConverter.getModelValue(
                cursor.getLong(index_LastLogin)) : dateConverter.getModelValue(null));
        model.setEmail(cursor.getStringOrDefault("email"));
        model.setLastName(cursor.getStringOrDefault("lastName"));
        model.setFirstName(cursor.getStringOrDefault("firstName"));
        model.setRoles(cursor.getStringOrDefault("roles"));
    }

    @Override
    public final Class<CloudUser> getModelClass() {
        return CloudUser.class;
    }

    @Override
    public final CloudUser newInstance() {
        // DBFlow gets an empty model here and then fills it through loadFromCursor.
        return new CloudUser();
    }

}
