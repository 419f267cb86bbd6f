/*
 * Keeps MQTT messages in edlus_mqtt_messages. getAll is a blocking query on the caller's thread,
 * while insert and both deletes return an AccountSingle that wraps a task given this DAO instance.
 */
package app.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;

import lv.inpass.edlusapp.data.EdlusDatabase;
import lv.inpass.edlusapp.domain.EdlusMqttMessage;

public final class MqttMessageDaoImpl implements MqttMessageDao {
    public final RoomDatabase database;

    public final ArrivalEntityInsertAdapter insertAdapter;

    public final ClearStatement deleteStatement;
    public final ClearStatement deleteByIdStatement;

    public MqttMessageDaoImpl(@NonNull final EdlusDatabase database) {
        this.database = database;
        // Insert adapter variant 4, built from the same adapter class the other DAOs in this
        // package use.
        insertAdapter = new ArrivalEntityInsertAdapter(database, 4);
        // Variant 4 is the by-id delete used by DeleteByIdCallable; variant 5 clears the table.
        deleteByIdStatement = new ClearStatement(database, 4);
        deleteStatement = new ClearStatement(database, 5);
    }

    /**
     * Clear task variant 4 for this DAO; task numbers are counted separately from statement
     * numbers, since the clear statement here is variant 5.
     */
    @Override
    public final sources.AccountSingle deleteAll() {
        ClearTableTask callable = new ClearTableTask(4, this);
        return new sources.AccountSingle(callable);
    }

    /**
     * Blocking read of every stored message with no ORDER BY; an empty table gives an empty list.
     */
    @Override
    public final ArrayList getAll() {
        final String _sql = "SELECT * FROM edlus_mqtt_messages";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
            final int _cursorIndexOfTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "topic");
            final ArrayList _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EdlusMqttMessage _item;
                _item = new EdlusMqttMessage();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                // The payload is read as a raw byte blob, and NULL payload or topic values stay
                // null.
                _item.setPayload(_cursor.isNull(_cursorIndexOfPayload) ? null : _cursor.getBlob(_cursorIndexOfPayload));
                _item.setTopic(_cursor.isNull(_cursorIndexOfTopic) ? null : _cursor.getString(_cursorIndexOfTopic));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The delete itself runs in DeleteByIdCallable, which binds the id into deleteByIdStatement
     * inside a transaction.
     */
    @Override
    public final sources.AccountSingle deleteById(long id) {
        DeleteByIdCallable callable = new DeleteByIdCallable(this, id);
        return new sources.AccountSingle(callable);
    }

    /**
     * The single message goes to QueryTask variant 5 together with this DAO.
     */
    @Override
    public final sources.AccountSingle insert(EdlusMqttMessage message) {
        QueryTask task = new QueryTask(5, this, message);
        return new sources.AccountSingle(task);
    }
}
