// Stand-in for the gateway library's class of the same name (the library is not served by any
// registry); written from the calls of DatabaseManager.
package at.cisc.gatewaycommunicationlibrary.ble.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "instruction_pool")
public class InstructionPoolEntry {
    @DatabaseField(generatedId = true)
    private Long id;

    public InstructionPoolEntry() {
    }
}
