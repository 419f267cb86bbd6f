package app.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.Collection;
import java.util.concurrent.Callable;

import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;
import lv.inpass.edlusapp.domain.EdlusCard;
import lv.inpass.edlusapp.domain.EdlusMqttMessage;

/**
 * Mixes reads and writes: types 0 and 3 return one mapped row or null, and the other types insert
 * inside a transaction and return null.
 */
public final class QueryTask implements Callable {
    // Selects which operation call() performs.
    public final int taskType;
    public final Object dao;
    public final Object argument;

    public QueryTask(int taskType, Object dao, Object argument) {
        this.taskType = taskType;
        this.dao = dao;
        this.argument = argument;
    }

    // Query tasks release their RoomSQLiteQuery once the task is collected.
    @Override
    public void finalize() throws Throwable {
        // Only types 0 and 3 hold a RoomSQLiteQuery in argument; other types keep collections or
        // messages, which must not be released.
        switch (this.taskType) {
            // These two cases return without calling super.finalize(), which only the default case
            // reaches.
            case 0:
                ((RoomSQLiteQuery) this.argument).release();
                return;
            case 3:
                ((RoomSQLiteQuery) this.argument).release();
                return;
            default:
                super.finalize();
                return;
        }
    }

    @Override
    public Object call() {
        Cursor cursor;
        switch (this.taskType) {
            case 1:
                AccountDaoImpl accountDaoImpl = (AccountDaoImpl) this.dao;
                accountDaoImpl.database.beginTransaction();
                try {
                    // argument must be a Collection of accounts; the whole batch commits or rolls
                    // back together.
                    accountDaoImpl.insertAdapter.insert((Collection) this.argument);
                    accountDaoImpl.database.setTransactionSuccessful();
                    return null;
                } finally {
                    accountDaoImpl.database.endTransaction();
                }
            case 2:
                CardCompanyDaoImpl cardCompanyDaoImpl = (CardCompanyDaoImpl) this.dao;
                cardCompanyDaoImpl.database.beginTransaction();
                try {
                    cardCompanyDaoImpl.insertAdapter.insert((Collection) this.argument);
                    cardCompanyDaoImpl.database.setTransactionSuccessful();
                    return null;
                } finally {
                    cardCompanyDaoImpl.database.endTransaction();
                }
            case 3:
                // The false argument means the cursor is not made cancellable, and null means no
                // cancellation signal.
                cursor = DBUtil.query(((CardCompanyDaoImpl) this.dao).database, (RoomSQLiteQuery) this.argument, false, null);
                try {
                    // Column indexes are looked up by name, so the query may select columns in any
                    // order but must include all five.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "serial");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "active");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "accountId");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "enabled");
                    // Only the first row is mapped; an empty result returns null rather than
                    // throwing.
                    if (cursor.moveToFirst()) {
                        EdlusCard edlusCard = new EdlusCard();
                        edlusCard.setId(cursor.getLong(columnIndexOrThrow));
                        edlusCard.setSerial(cursor.isNull(columnIndexOrThrow2) ? null : cursor.getString(columnIndexOrThrow2));
                        // SQLite has no boolean type, so any non-zero integer is read as true.
                        edlusCard.setActive(cursor.getInt(columnIndexOrThrow3) != 0);
                        // Nullable columns are checked with isNull first, since getLong would turn
                        // SQL NULL into 0.
                        edlusCard.setAccountId(cursor.isNull(columnIndexOrThrow4) ? null : Long.valueOf(cursor.getLong(columnIndexOrThrow4)));
                        edlusCard.setEnabled(cursor.getInt(columnIndexOrThrow5) != 0);
                        return edlusCard;
                    }
                    return null;
                } finally {
                    cursor.close();
                }
            case 4:
                CardCompanyDaoImpl cardCompanyDaoImpl2 = (CardCompanyDaoImpl) this.dao;
                cardCompanyDaoImpl2.database.beginTransaction();
                try {
                    cardCompanyDaoImpl2.insertAdapter.insert((Collection) this.argument);
                    cardCompanyDaoImpl2.database.setTransactionSuccessful();
                    return null;
                } finally {
                    cardCompanyDaoImpl2.database.endTransaction();
                }
            default:
                // Unlisted types land here and expect a single EdlusMqttMessage, not a collection.
                MqttMessageDaoImpl mqttMessageDaoImpl = (MqttMessageDaoImpl) this.dao;
                mqttMessageDaoImpl.database.beginTransaction();
                try {
                    mqttMessageDaoImpl.insertAdapter.insert((EdlusMqttMessage) this.argument);
                    mqttMessageDaoImpl.database.setTransactionSuccessful();
                    return null;
                } finally {
                    mqttMessageDaoImpl.database.endTransaction();
                }
            // Although placed after default, case 0 is still matched by its value as usual for a
            // switch.
            case 0:
                cursor = DBUtil.query(((ArrivalRecordDaoImpl) this.dao).database, (RoomSQLiteQuery) this.argument, false, null);
                try {
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "recId");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "accountId");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "dateArrived");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "dateLeft");
                    if (cursor.moveToFirst()) {
                        EdlusAccountArrivalRecord edlusAccountArrivalRecord = new EdlusAccountArrivalRecord();
                        // recId is read without a null check, so a NULL key would give 0.
                        edlusAccountArrivalRecord.setRecId(cursor.getLong(columnIndexOrThrow6));
                        edlusAccountArrivalRecord.setAccountId(cursor.isNull(columnIndexOrThrow7) ? null : Long.valueOf(cursor.getLong(columnIndexOrThrow7)));
                        edlusAccountArrivalRecord.setDateArrived(cursor.isNull(columnIndexOrThrow8) ? null : Long.valueOf(cursor.getLong(columnIndexOrThrow8)));
                        edlusAccountArrivalRecord.setDateLeft(cursor.isNull(columnIndexOrThrow9) ? null : Long.valueOf(cursor.getLong(columnIndexOrThrow9)));
                        return edlusAccountArrivalRecord;
                    }
                    return null;
                } finally {
                    cursor.close();
                }
        }
    }
}
