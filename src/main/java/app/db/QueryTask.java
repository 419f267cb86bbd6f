/*
 * Callable that runs one Room operation, selected by taskType, on an untyped DAO and argument:
 * types 1, 2 and 4 bulk-insert a Collection, types 0 and 3 read the first row of a prepared
 * RoomSQLiteQuery into an arrival record or card, and any other value inserts one MQTT message.
 * Writes run inside a transaction on the DAO's database; reads close their cursor, and finalize()
 * later releases the query for the read types.
 */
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

public final class QueryTask implements Callable {
    // Selects which operation call() performs.
    public final int taskType;
    public final Object dao;
    /**
     * Its type depends on taskType: a RoomSQLiteQuery for 0 and 3, a Collection for 1, 2 and 4,
     * and an EdlusMqttMessage otherwise; a mismatch throws ClassCastException in call().
     */
    public final Object argument;

    public QueryTask(int taskType, Object dao, Object argument) {
        this.taskType = taskType;
        this.dao = dao;
        this.argument = argument;
    }

    // Query tasks release their RoomSQLiteQuery once the task is collected.
    @Override
    public void finalize() throws Throwable {
        switch (this.taskType) {
            // Only types 0 and 3 hold a RoomSQLiteQuery; the other types skip release and fall to
            // super.finalize().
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
                    // insertAdapter receives the whole collection in one call, so either every row
                    // is written or, on an exception, none are committed.
                    accountDaoImpl.insertAdapter.insert((Collection) this.argument);
                    accountDaoImpl.database.setTransactionSuccessful();
                    return null;
                } finally {
                    accountDaoImpl.database.endTransaction();
                }
            case 2:
                CardCompanyDaoImpl cardDaoImpl = (CardCompanyDaoImpl) this.dao;
                cardDaoImpl.database.beginTransaction();
                try {
                    cardDaoImpl.insertAdapter.insert((Collection) this.argument);
                    cardDaoImpl.database.setTransactionSuccessful();
                    return null;
                } finally {
                    cardDaoImpl.database.endTransaction();
                }
            case 3:
                // Runs the prepared query on the card DAO's database; false and null request no
                // cursor copy and no cancellation signal.
                cursor = DBUtil.query(((CardCompanyDaoImpl) this.dao).database, (RoomSQLiteQuery) this.argument, false, null);
                try {
                    // Column positions are looked up by name once before reading; a missing column
                    // throws IllegalArgumentException rather than reading the wrong index.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int serialIndex = CursorUtil.getColumnIndexOrThrow(cursor, "serial");
                    int activeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "active");
                    int accountIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accountId");
                    int enabledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "enabled");
                    // Only the first row is mapped; an empty result returns null and any later
                    // rows are ignored.
                    if (cursor.moveToFirst()) {
                        EdlusCard edlusCard = new EdlusCard();
                        edlusCard.setId(cursor.getLong(idIndex));
                        edlusCard.setSerial(cursor.isNull(serialIndex) ? null : cursor.getString(serialIndex));
                        // Stored as an integer: 0 maps to false and any other value, such as 1 or
                        // 2, maps to true.
                        edlusCard.setActive(cursor.getInt(activeIndex) != 0);
                        // isNull is checked first, so a NULL accountId becomes null rather than a
                        // number from getLong.
                        edlusCard.setAccountId(cursor.isNull(accountIdIndex) ? null : Long.valueOf(cursor.getLong(accountIdIndex)));
                        edlusCard.setEnabled(cursor.getInt(enabledIndex) != 0);
                        return edlusCard;
                    }
                    return null;
                } finally {
                    // Runs on both return paths and on exceptions, so the cursor is closed however
                    // the branch exits.
                    cursor.close();
                }
            case 4:
                CardCompanyDaoImpl companyDaoImpl = (CardCompanyDaoImpl) this.dao;
                companyDaoImpl.database.beginTransaction();
                try {
                    companyDaoImpl.insertAdapter.insert((Collection) this.argument);
                    companyDaoImpl.database.setTransactionSuccessful();
                    return null;
                } finally {
                    companyDaoImpl.database.endTransaction();
                }
            // Listed before case 0, but switch matches by value, so only taskType values outside 0
            // to 4 reach this branch.
            default:
                MqttMessageDaoImpl mqttMessageDaoImpl = (MqttMessageDaoImpl) this.dao;
                mqttMessageDaoImpl.database.beginTransaction();
                try {
                    // Unlike the other insert types, the argument here is a single message, not a
                    // collection.
                    mqttMessageDaoImpl.insertAdapter.insert((EdlusMqttMessage) this.argument);
                    mqttMessageDaoImpl.database.setTransactionSuccessful();
                    return null;
                } finally {
                    mqttMessageDaoImpl.database.endTransaction();
                }
            case 0:
                cursor = DBUtil.query(((ArrivalRecordDaoImpl) this.dao).database, (RoomSQLiteQuery) this.argument, false, null);
                try {
                    int recIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recId");
                    int accountIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accountId");
                    int dateArrivedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateArrived");
                    int dateLeftIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateLeft");
                    if (cursor.moveToFirst()) {
                        EdlusAccountArrivalRecord edlusAccountArrivalRecord = new EdlusAccountArrivalRecord();
                        edlusAccountArrivalRecord.setRecId(cursor.getLong(recIdIndex));
                        edlusAccountArrivalRecord.setAccountId(cursor.isNull(accountIdIndex) ? null : Long.valueOf(cursor.getLong(accountIdIndex)));
                        edlusAccountArrivalRecord.setDateArrived(cursor.isNull(dateArrivedIndex) ? null : Long.valueOf(cursor.getLong(dateArrivedIndex)));
                        // A NULL dateLeft stays null, the state that the open-record queries in
                        // AccountDao select.
                        edlusAccountArrivalRecord.setDateLeft(cursor.isNull(dateLeftIndex) ? null : Long.valueOf(cursor.getLong(dateLeftIndex)));
                        return edlusAccountArrivalRecord;
                    }
                    return null;
                } finally {
                    cursor.close();
                }
        }
    }
}
