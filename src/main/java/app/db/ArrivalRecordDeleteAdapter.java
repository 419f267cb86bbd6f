/*
 * Room deletion adapter that removes arrival records by primary key: Room compiles the SQL from
 * createQuery() and calls bind() for each record passed to handle().
 */
package app.db;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;

public final class ArrivalRecordDeleteAdapter extends EntityDeletionOrUpdateAdapter<EdlusAccountArrivalRecord> {
    public ArrivalRecordDeleteAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    @NonNull
    public String createQuery() {
        return "DELETE FROM `edlus_account_arrival_record` WHERE `recId` = ?";
    }

    @Override
    public void bind(@NonNull SupportSQLiteStatement statement, EdlusAccountArrivalRecord value) {
        // Only recId fills the single ? placeholder, so other field values never affect which row
        // is deleted.
        statement.bindLong(1, value.getRecId());
    }
}
