/*
 * Groups DBFlow schema and data migrations for the cloud request and cloud user tables. The
 * AlterTableMigration subclasses queue new columns in onPreMigrate, before the migration's ALTER
 * statements run. The two BaseMigration subclasses change rows instead: one deletes the device
 * data requests, and the other gives requests without a type the DEVICE_DATA type.
 */
package ch.evvarix.nfcapp.clouddb;

import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequestTable;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;

import com.raizlabs.android.dbflow.sql.language.SQLite;

public final class CloudRequestColumns {

    private CloudRequestColumns() {
        // no instance
    }


    /**
     * Adds type as a nullable TEXT column, so rows that existed before hold NULL until
     * DeviceDataSelect fills them in.
     */
    public static class TypeColumn extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<CloudRequest> {

        public TypeColumn(Class<CloudRequest> clazz) {
            super(clazz);
        }

        @Override
        public void onPreMigrate() {
            addColumn(com.raizlabs.android.dbflow.sql.SQLiteType.TEXT, "type");
        }
    }

    /**
     * Adds errorMessage as a TEXT column to the table of the class given to the constructor.
     */
    public static class ErrorMessageColumn extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<CloudRequest> {

        public ErrorMessageColumn(Class<CloudRequest> clazz) {
            super(clazz);
        }

        @Override
        public void onPreMigrate() {
            addColumn(com.raizlabs.android.dbflow.sql.SQLiteType.TEXT, "errorMessage");
        }
    }

    public static class CorrelationIdColumn extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<CloudRequest> {

        public CorrelationIdColumn(Class<CloudRequest> clazz) {
            super(clazz);
        }

        @Override
        public void onPreMigrate() {
            addColumn(com.raizlabs.android.dbflow.sql.SQLiteType.TEXT, "correlationId");
        }
    }

    /**
     * Unlike its neighbours, this one targets the CloudUser table and adds roles as TEXT.
     */
    public static class RolesColumn extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<CloudUser> {

        public RolesColumn(Class<CloudUser> clazz) {
            super(clazz);
        }

        @Override
        public void onPreMigrate() {
            addColumn(com.raizlabs.android.dbflow.sql.SQLiteType.TEXT, "roles");
        }
    }

    /**
     * Adds three INTEGER columns in one migration, so requests stored earlier have NULL error
     * code, retry count and send timestamp.
     */
    public static class NumericColumns extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<CloudRequest> {

        public NumericColumns(Class<CloudRequest> clazz) {
            super(clazz);
        }

        @Override
        public void onPreMigrate() {
            addColumn(com.raizlabs.android.dbflow.sql.SQLiteType.INTEGER, "httpErrorCode");
            addColumn(com.raizlabs.android.dbflow.sql.SQLiteType.INTEGER, "retryCount");
            addColumn(com.raizlabs.android.dbflow.sql.SQLiteType.INTEGER, "sendTimestamp");
        }
    }


    /**
     * Deletes every stored request whose type is DEVICE_DATA; rows whose type is NULL do not match
     * eq and are kept.
     */
    public static class DeviceDataDeleteRule extends com.raizlabs.android.dbflow.sql.migration.BaseMigration {

        @Override
        public void migrate(com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
            SQLite.delete(CloudRequest.class)
                    .where(CloudRequestTable.typeProperty.eq(CloudRequest.RequestType.DEVICE_DATA))
                    .execute(wrapper);
        }
    }

    /**
     * Sets the type to DEVICE_DATA on rows whose type is NULL, such as rows from before the type
     * column existed. Running it before DeviceDataDeleteRule would make that rule delete those
     * rows too.
     */
    public static class DeviceDataSelect extends com.raizlabs.android.dbflow.sql.migration.BaseMigration {

        @Override
        public void migrate(com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
            SQLite.update(CloudRequest.class)
                    .set(CloudRequestTable.typeProperty.eq(CloudRequest.RequestType.DEVICE_DATA))
                    .where(CloudRequestTable.typeProperty.isNull())
                    .execute(wrapper);
        }
    }
}
