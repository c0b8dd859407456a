/*
 * Maps CloudRequest objects to rows of the SQLite table ScanEvent for the DBFlow library. It
 * provides column properties for queries, SQL text for create, insert, update and delete, binders
 * that fill the statement placeholders, and a cursor loader that rebuilds a model. The device and
 * payload are stored as text through two type converters taken from the database holder at
 * construction. The enums are stored by name, and the user is stored as its id and fetched again
 * on load. Row ids auto-increment and are written back into the model after an insert.
 */
package ch.evvarix.nfcapp.cloud;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.cloud.impl.CloudUserAdapter;
import ch.evvarix.nfcapp.clouddb.CloudDeviceJsonMapper;
import ch.evvarix.nfcapp.clouddb.ConfigJsonMapper;

public final class CloudRequestTable extends com.raizlabs.android.dbflow.structure.ModelAdapter<CloudRequest> {
    /**
     * Column descriptors for building queries against this table. The static block creates each
     * with the column name used in the SQL strings below.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> idProperty;
    public static final com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<String, CloudDevice> cloudDeviceProperty;
    public static final com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<String, CloudPayload> sampleValuesProperty;
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> userIdProperty;
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Long> timestampProperty;
    /**
     * Enum columns use WrapperProperty because each enum is stored as its String name.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.WrapperProperty<String, CloudRequest.RequestState> eventStateProperty;
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> errorMessageProperty;
    public static final com.raizlabs.android.dbflow.sql.language.property.WrapperProperty<String, CloudRequest.RequestType> typeProperty;
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> httpErrorCodeProperty;
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> retryCountProperty;
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Long> sendTimestampProperty;
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> correlationIdProperty;
    public static final IProperty[] allProperties;
    /**
     * These convert CloudDevice and CloudPayload to and from their TEXT columns. Both are looked
     * up once in the constructor.
     */
    private final CloudDeviceJsonMapper cloudDeviceConverter;
    private final ConfigJsonMapper payloadConverter;

    static {
        idProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(CloudRequest.class, "id");
        // The getter resolves the converter at use time through the registered adapter instance,
        // because a static initializer has no instance whose converter fields it could read.
        cloudDeviceProperty = new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<>(CloudRequest.class, "cloudDevice", true, new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty.TypeConverterGetter() {
            @Override
            public com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverter(Class<?> table) {
                return ((CloudRequestTable) FlowManager.getInstanceAdapter(table)).cloudDeviceConverter;
            }
        });
        // The same lookup for the payload converter. The column name sampleValues differs from the
        // model's payload accessor names.
        sampleValuesProperty = new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<>(CloudRequest.class, "sampleValues", true, new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty.TypeConverterGetter() {
            @Override
            public com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverter(Class<?> table) {
                return ((CloudRequestTable) FlowManager.getInstanceAdapter(table)).payloadConverter;
            }
        });
        // Holds the owning CloudUser's id as text.
        userIdProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(CloudRequest.class, "user_id");
        timestampProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(CloudRequest.class, "timestamp");
        eventStateProperty = new com.raizlabs.android.dbflow.sql.language.property.WrapperProperty<>(CloudRequest.class, "eventState");
        errorMessageProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(CloudRequest.class, "errorMessage");
        typeProperty = new com.raizlabs.android.dbflow.sql.language.property.WrapperProperty<>(CloudRequest.class, "type");
        httpErrorCodeProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(CloudRequest.class, "httpErrorCode");
        retryCountProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(CloudRequest.class, "retryCount");
        sendTimestampProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(CloudRequest.class, "sendTimestamp");
        correlationIdProperty = new com.raizlabs.android.dbflow.sql.language.property.Property<>(CloudRequest.class, "correlationId");
        // Same order as the columns in getCreationQuery() and getCompiledStatementQuery().
        allProperties = new IProperty[]{CloudRequestTable.idProperty, CloudRequestTable.cloudDeviceProperty, CloudRequestTable.sampleValuesProperty, CloudRequestTable.userIdProperty, CloudRequestTable.timestampProperty, CloudRequestTable.eventStateProperty, CloudRequestTable.errorMessageProperty, CloudRequestTable.typeProperty, CloudRequestTable.httpErrorCodeProperty, CloudRequestTable.retryCountProperty, CloudRequestTable.sendTimestampProperty, CloudRequestTable.correlationIdProperty};
    }

    public CloudRequestTable(DatabaseHolder databaseHolder, com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // These casts require the holder to have registered exactly these converter classes for
        // CloudDevice and CloudPayload; any other class makes construction throw
        // ClassCastException.
        cloudDeviceConverter = (CloudDeviceJsonMapper) databaseHolder.getTypeConverterForClass(CloudDevice.class);
        payloadConverter = (ConfigJsonMapper) databaseHolder.getTypeConverterForClass(CloudPayload.class);
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Twelve placeholders including id, filled by bindToStatement(): id at position 1, then bindToInsertStatement() with start 1
        // for positions 2 to 12.
        return "INSERT INTO `ScanEvent`(`id`,`cloudDevice`,`sampleValues`,`user_id`,`timestamp`,`eventState`,`errorMessage`,`type`,`httpErrorCode`,`retryCount`,`sendTimestamp`,`correlationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // Changing the column list here also requires changing getCompiledStatementQuery(), getInsertStatementQuery(), getUpdateStatementQuery(), the binders, loadFromCursor() and
        // allProperties.
        return "CREATE TABLE IF NOT EXISTS `ScanEvent`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `cloudDevice` TEXT, `sampleValues` TEXT, `user_id` TEXT, `timestamp` INTEGER, `eventState` TEXT, `errorMessage` TEXT, `type` TEXT, `httpErrorCode` INTEGER, `retryCount` INTEGER, `sendTimestamp` INTEGER, `correlationId` TEXT, FOREIGN KEY(`user_id`) REFERENCES " + FlowManager.getTableName(CloudUser.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
    }

    @Override
    public final String getDeleteStatementQuery() {
        // bindToDeleteStatement() fills the single placeholder with the model's id.
        return "DELETE FROM `ScanEvent` WHERE `id`=?";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Eleven placeholders without id. bindToInsertStatement() with start 0 fills exactly positions 1 to 11.
        return "INSERT INTO `ScanEvent`(`cloudDevice`,`sampleValues`,`user_id`,`timestamp`,`eventState`,`errorMessage`,`type`,`httpErrorCode`,`retryCount`,`sendTimestamp`,`correlationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Thirteen placeholders: the twelve columns, then the id again for the WHERE clause, as
        // bindToUpdateStatement() binds them.
        return "UPDATE `ScanEvent` SET `id`=?,`cloudDevice`=?,`sampleValues`=?,`user_id`=?,`timestamp`=?,`eventState`=?,`errorMessage`=?,`type`=?,`httpErrorCode`=?,`retryCount`=?,`sendTimestamp`=?,`correlationId`=? WHERE `id`=?";
    }

    @Override
    public final void bindToDeleteStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, CloudRequest model) {
        statement.bindLong(1, model.getId());
    }

    @Override
    public final void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, CloudRequest model, int start) {
        // A null device or payload binds SQL NULL without calling the converter; otherwise the
        // converter's text is stored.
        statement.bindStringOrNull(start + 1, (model.getCloudDevice() != null) ? this.cloudDeviceConverter.getDBValue(model.getCloudDevice()) : null);
        statement.bindStringOrNull(start + 2, (model.getCloudRequestPayload() != null) ? this.payloadConverter.getDBValue(model.getCloudRequestPayload()) : null);
        // Only the user's id is stored, matching the foreign key to the CloudUser table.
        // loadFromCursor() fetches the full user again.
        if (model.getUser() != null) {
            statement.bindStringOrNull(start + 3, model.getUser().getId());
        } else {
            statement.bindNull(start + 3);
        }
        // Primitive fields have no null case, so these columns are always bound as numbers, never
        // NULL.
        statement.bindLong(start + 4, model.getTimestamp());
        // Enums are stored by name(), so renaming a constant makes rows already stored load with
        // null in loadFromCursor().
        statement.bindStringOrNull(start + 5, (model.getEventState() != null) ? model.getEventState().name() : null);
        statement.bindStringOrNull(start + 6, model.getErrorMessage());
        statement.bindStringOrNull(start + 7, (model.getType() != null) ? model.getType().name() : null);
        statement.bindLong(start + 8, model.getHttpErrorCode());
        statement.bindLong(start + 9, model.getRetryCount());
        statement.bindLong(start + 10, model.getSendTimestamp());
        statement.bindStringOrNull(start + 11, model.getCorrelationIdValue());
    }

    @Override
    public final void bindToStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, CloudRequest model) {
        // The id goes first at position 1, then the other eleven columns shifted by one; for
        // example, timestamp lands at 1 + 4 = 5.
        statement.bindLong(1, model.getId());
        bindToInsertStatement(statement, model, 1);
    }

    /**
     * Must stay in step with bindToInsertStatement(): the same column order shifted by one, with the id bound at both
     * 1 and 13.
     */
    @Override
    public final void bindToUpdateStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, CloudRequest model) {
        statement.bindLong(1, model.getId());
        statement.bindStringOrNull(2, (model.getCloudDevice() != null) ? this.cloudDeviceConverter.getDBValue(model.getCloudDevice()) : null);
        statement.bindStringOrNull(3, (model.getCloudRequestPayload() != null) ? this.payloadConverter.getDBValue(model.getCloudRequestPayload()) : null);
        if (model.getUser() != null) {
            statement.bindStringOrNull(4, model.getUser().getId());
        } else {
            statement.bindNull(4);
        }
        statement.bindLong(5, model.getTimestamp());
        statement.bindStringOrNull(6, (model.getEventState() != null) ? model.getEventState().name() : null);
        statement.bindStringOrNull(7, model.getErrorMessage());
        statement.bindStringOrNull(8, (model.getType() != null) ? model.getType().name() : null);
        statement.bindLong(9, model.getHttpErrorCode());
        statement.bindLong(10, model.getRetryCount());
        statement.bindLong(11, model.getSendTimestamp());
        statement.bindStringOrNull(12, model.getCorrelationIdValue());
        // Position 13 is the WHERE id, so the row updated is the one with the id the model already
        // holds. Setting id at position 1 to that same value leaves it unchanged.
        statement.bindLong(13, model.getId());
    }

    @Override
    public final boolean exists(CloudRequest model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        // An id of 0 or less counts as unsaved with no query at all. Otherwise a count query on
        // the id decides; for example, id 7 with no matching row returns false.
        return (model.getId() > 0 && com.raizlabs.android.dbflow.sql.language.SQLite.selectCountOf().from(CloudRequest.class).where(getPrimaryConditionClause(model)).hasData(wrapper));
    }

    @Override
    public final Number getAutoIncrementingId(CloudRequest model) {
        // Reports the current id for the library's auto-increment handling.
        return model.getId();
    }

    @Override
    public final com.raizlabs.android.dbflow.sql.language.OperatorGroup getPrimaryConditionClause(CloudRequest model) {
        com.raizlabs.android.dbflow.sql.language.OperatorGroup clause = com.raizlabs.android.dbflow.sql.language.OperatorGroup.clause();
        // Rows are identified by id alone; exists() uses this clause for its count query.
        clause.and(CloudRequestTable.idProperty.eq(model.getId()));
        return clause;
    }

    @Override
    public final void loadFromCursor(com.raizlabs.android.dbflow.structure.database.FlowCursor cursor, CloudRequest model) {
        // A missing or NULL column takes the cursor's default value instead of throwing.
        model.setId(cursor.getIntOrDefault("id"));
        int columnIndex = cursor.getColumnIndex("cloudDevice");
        // A missing or NULL column still goes through the converter, passing null, so the
        // converter decides what an absent device becomes.
        model.setCloudDevice((columnIndex != -1 && !cursor.isNull(columnIndex)) ? this.cloudDeviceConverter.getModelValue(cursor.getString(columnIndex)) : this.cloudDeviceConverter.getModelValue(null));
        int cIndex = cursor.getColumnIndex("sampleValues");
        // The payload column is handled the same way.
        model.setCloudRequestPayload((cIndex != -1 && !cursor.isNull(cIndex)) ? this.payloadConverter.getModelValue(cursor.getString(cIndex)) : this.payloadConverter.getModelValue(null));
        int uIndex = cursor.getColumnIndex("user_id");
        if (uIndex != -1 && !cursor.isNull(uIndex)) {
            // Loads the user with one extra query per row. querySingle() gives null when no user
            // with that id exists.
            model.setUser((CloudUser) com.raizlabs.android.dbflow.sql.language.SQLite.select().from(CloudUser.class).where().and(CloudUserAdapter.idProperty.eq(cursor.getString(uIndex))).querySingle());
        } else {
            model.setUser(null);
        }
        model.setTimestamp(cursor.getLongOrDefault("timestamp"));
        int sIndex = cursor.getColumnIndex("eventState");
        if (sIndex != -1 && !cursor.isNull(sIndex)) {
            try {
                // An unknown stored name makes valueOf() throw. The exception is caught so the row
                // still loads, with a null state.
                model.setEventState(CloudRequest.RequestState.valueOf(cursor.getString(sIndex)));
            } catch (IllegalArgumentException ignore) {
                model.setEventState(null);
            }
        } else {
            model.setEventState(null);
        }
        // errorMessage and correlationId are read as strings, with the cursor default for NULL or
        // missing columns.
        model.setErrorMessage(cursor.getStringOrDefault("errorMessage"));
        int tIndex = cursor.getColumnIndex("type");
        if (tIndex != -1 && !cursor.isNull(tIndex)) {
            try {
                // The type gets the same handling: an unknown or NULL name gives null.
                model.setType(CloudRequest.RequestType.valueOf(cursor.getString(tIndex)));
            } catch (IllegalArgumentException ignore) {
                model.setType(null);
            }
        } else {
            model.setType(null);
        }
        // Numeric columns are read with defaults, so a NULL value does not fail the load.
        model.setHttpErrorCode(cursor.getIntOrDefault("httpErrorCode"));
        model.setRetryCount(cursor.getIntOrDefault("retryCount"));
        model.setSendTimestamp(cursor.getLongOrDefault("sendTimestamp"));
        model.setCorrelationIdValue(cursor.getStringOrDefault("correlationId"));
    }

    @Override
    public final String getTableName() {
        // The table keeps the name ScanEvent, as used in every SQL string here, although the model
        // class is CloudRequest; changing it in one place alone would break the others.
        return "`ScanEvent`";
    }

    @Override
    public final CloudRequest newInstance() {
        // A blank model that loadFromCursor() then fills.
        return new CloudRequest();
    }

    @Override
    public final void updateAutoIncrement(CloudRequest model, Number id) {
        // Writes the id generated on insert back into the model, narrowed to int.
        model.setId(id.intValue());
    }

    @Override
    public final Class<CloudRequest> getModelClass() {
        return CloudRequest.class;
    }

    @Override
    public final com.raizlabs.android.dbflow.sql.saveable.ModelSaver<CloudRequest> createSingleModelSaver() {
        // Auto-increment saving pairs with getInsertStatementQuery(), which leaves id out, and
        // with updateAutoIncrement() to store the new id.
        return new com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver<>();
    }
}
