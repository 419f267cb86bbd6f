/*
 * Deletes one stored MQTT message by id, using the owning DAO's shared delete-by-id statement
 * inside a transaction; MqttMessageDaoImpl.deleteById wraps it in an AccountSingle.
 */
package app.db;

import androidx.annotation.Nullable;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class DeleteByIdCallable implements Callable {
    public final MqttMessageDaoImpl owner;
    public final long id;
    public DeleteByIdCallable(MqttMessageDaoImpl owner, long id){this.owner=owner;this.id=id;}

    @Override
    @Nullable
    public final Object call() {
        SharedSQLiteStatement _stmt = owner.deleteByIdStatement;
        RoomDatabase _db = owner.database;
        // The compiled statement is borrowed from the shared one and goes back through release in
        // the outer finally, even when the delete throws.
        SupportSQLiteStatement _internalStmt = _stmt.acquire();

        _internalStmt.bindLong(1, id);
        try {
            _db.beginTransaction();
            try {
                _internalStmt.executeUpdateDelete();
                // Without this call, endTransaction rolls the delete back.
                _db.setTransactionSuccessful();
            } finally {
                _db.endTransaction();
            }
        } finally {
            _stmt.release(_internalStmt);
        }
        return null;
    }
}
