// What DBFlow 4's annotation processor generates for the app's database "ApplicationDatabase" (database class
// CloudRequestColumns, which holds its migrations): the tables and the migrations by version. Written by hand, as
// DBFlow is not served (see stubs/).
package com.raizlabs.android.dbflow.config;

import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequestTable;
import ch.evvarix.nfcapp.cloud.impl.AppUuidAdapter;
import ch.evvarix.nfcapp.cloud.impl.CloudUser;
import ch.evvarix.nfcapp.cloud.impl.CloudUserAdapter;
import ch.evvarix.nfcapp.clouddb.CloudRequestColumns;

public final class ApplicationDatabase_Database extends DatabaseDefinition {

    public ApplicationDatabase_Database(DatabaseHolder holder) {
        addMigration(2, new CloudRequestColumns.TypeColumn(CloudRequest.class));
        addMigration(2, new CloudRequestColumns.DeviceDataSelect());
        addMigration(3, new CloudRequestColumns.ErrorMessageColumn(CloudRequest.class));
        addMigration(4, new CloudRequestColumns.CorrelationIdColumn(CloudRequest.class));
        addMigration(5, new CloudRequestColumns.RolesColumn(CloudUser.class));
        addMigration(6, new CloudRequestColumns.NumericColumns(CloudRequest.class));
        addMigration(7, new CloudRequestColumns.DeviceDataDeleteRule());
        addModelAdapter(new CloudUserAdapter(holder, this), holder);
        addModelAdapter(new CloudRequestTable(holder, this), holder);
        addModelAdapter(new AppUuidAdapter(this), holder);
    }

    @Override
    public final Class<?> getAssociatedDatabaseClassFile() {
        return CloudRequestColumns.class;
    }

    @Override
    public final String getDatabaseName() {
        return "ApplicationDatabase";
    }

    @Override
    public final int getDatabaseVersion() {
        return 7;
    }
}
