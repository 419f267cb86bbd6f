/*
 * Room shared statement whose SQL is picked by queryType: 0 to 3 each empty one table, 4 deletes
 * one MQTT message by id, and any other value empties the MQTT message table.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ClearStatement extends SharedSQLiteStatement {
    // Selects which delete statement createQuery() returns.
    public final int queryType;

    public ClearStatement(RoomDatabase database, int queryType) {
        super(database);
        this.queryType = queryType;
    }

    @Override
    public String createQuery() {
        switch (this.queryType) {
            case 0:
                return "DELETE FROM edlus_account_arrival_record";
            case 1:
                return "DELETE FROM edlus_account";
            case 2:
                return "DELETE FROM edlus_card";
            case 3:
                return "DELETE FROM edlus_company";
            case 4:
                // The only form with a ? placeholder, so callers bind the id at index 1 before
                // executing.
                return "DELETE FROM edlus_mqtt_messages WHERE id = ?";
            default:
                return "DELETE FROM edlus_mqtt_messages";
        }
    }
}
