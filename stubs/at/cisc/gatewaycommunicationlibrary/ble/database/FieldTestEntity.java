// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the calls of DatabaseManager.
package at.cisc.gatewaycommunicationlibrary.ble.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "field_test")
public class FieldTestEntity {
    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(columnName = "sync")
    private boolean sync;

    public FieldTestEntity() {
    }
}
