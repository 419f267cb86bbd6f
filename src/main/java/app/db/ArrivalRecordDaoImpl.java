/*
 * Implements the arrival record DAO by wrapping each operation in a Callable task handed to a
 * sources wrapper, so no database work happens when the method returns, only when the wrapper runs
 * the task. The integer given to each task selects which operation it performs. Tasks reach the
 * shared database, insert adapter, delete adapter and clear statement through their reference to
 * this object, all built once in the constructor. Read queries take a RoomSQLiteQuery from Room's
 * pool, bind it at call time and release it in the Callable's finalize.
 */
package app.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import reactive.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lv.inpass.edlusapp.data.EdlusDatabase;
import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;

public final class ArrivalRecordDaoImpl implements ArrivalRecordDao {
   public final RoomDatabase database;
   /**
    * Step 0 selects the arrival record INSERT OR REPLACE statement.
    */
   public final ArrivalEntityInsertAdapter recordInsertAdapter;
   public final ArrivalRecordDeleteAdapter recordDeleteAdapter;
   public final ClearStatement deleteStatement;

   public ArrivalRecordDaoImpl(@NonNull final EdlusDatabase database) {
      this.database = database;
      this.recordInsertAdapter = new ArrivalEntityInsertAdapter(database, 0);
      this.recordDeleteAdapter = new ArrivalRecordDeleteAdapter(database);
      this.deleteStatement = new ClearStatement(database, 0);
   }

   public sources.AccountSingle insert(final EdlusAccountArrivalRecord arrivalRecord)  {
      // Single-record operations share ArrivalRecordItemTask, with 0 used here and 1 used for
      // delete.
      ArrivalRecordItemTask task = new ArrivalRecordItemTask(this, arrivalRecord, 0);
      return new sources.AccountSingle(task);
   }

   public sources.AccountSingle delete(final EdlusAccountArrivalRecord arrivalRecord) {
      ArrivalRecordItemTask task = new ArrivalRecordItemTask(this, arrivalRecord, 1);
      return new sources.AccountSingle(task);
   }

   public sources.AccountSingle insertAll(final List<EdlusAccountArrivalRecord> arrivalRecords) {
      // ArrivalRecordTask step 1 falls to its default branch, which inserts the whole list through
      // recordInsertAdapter in one transaction.
      ArrivalRecordTask task = new ArrivalRecordTask(this, arrivalRecords, 1);
      return new sources.AccountSingle(task);
   }

   public sources.AccountSingle deleteByAccountIds(final List<Long> accountIds) {
      // ArrivalRecordTask step 0 builds DELETE ... IN with one placeholder per id.
      ArrivalRecordTask task = new ArrivalRecordTask(this, accountIds, 0);
      return new sources.AccountSingle(task);
   }

   public sources.AccountSingle deleteAll() {
      ClearTableTask task = new ClearTableTask(0, this);
      return new sources.AccountSingle(task);
   }

   public sources.CallableSingle getLatestForAccount(long accountId) {
      // The account id is bound now, so later changes to the caller's variables do not affect the
      // query the source runs.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM edlus_account_arrival_record WHERE accountId=? ORDER BY dateArrived DESC LIMIT 1", 1);
      _statement.bindLong(1, accountId);
      final QueryTask task = new QueryTask(0, this, _statement);
      return new sources.CallableSingle<>(task);
   }

   public Single<List<EdlusAccountArrivalRecord>> getOpenRecords() {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT DISTINCT * FROM edlus_account_arrival_record WHERE dateLeft IS NULL", 0);
      // finalize returns the pooled statement once this Callable is garbage collected, not after
      // each call, so the same bound query can run again.
      return new sources.CallableSingle<>(new Callable<List<EdlusAccountArrivalRecord>>() {
         public void finalize() {
            _statement.release();
         }

         @Nullable
         public List<EdlusAccountArrivalRecord> call() {
            // false asks DBUtil not to copy the cursor into memory, and no cancellation signal is
            // passed.
            Cursor _cursor = DBUtil.query(ArrivalRecordDaoImpl.this.database, _statement, false, null);
            List<EdlusAccountArrivalRecord> _result;
            try {
               // Each lookup throws IllegalArgumentException if the column is missing from the
               // result, so a schema mismatch fails before any row is read.
               int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "recId");
               int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
               int _cursorIndexOfDateArrived = CursorUtil.getColumnIndexOrThrow(_cursor, "dateArrived");
               int _cursorIndexOfDateLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "dateLeft");
               // Presized to the row count, so an empty table yields an empty list, never null.
               _result = new ArrayList<>(_cursor.getCount());
               while (_cursor.moveToNext()) {
                  EdlusAccountArrivalRecord _item = new EdlusAccountArrivalRecord();
                  _item.setRecId(_cursor.getLong(_cursorIndexOfRecId));
                  // isNull is checked first because getLong would return 0 for a NULL column; NULL
                  // becomes a Java null instead.
                  _item.setAccountId(_cursor.isNull(_cursorIndexOfAccountId) ? null
                        : Long.valueOf(_cursor.getLong(_cursorIndexOfAccountId)));
                  _item.setDateArrived(_cursor.isNull(_cursorIndexOfDateArrived) ? null
                        : Long.valueOf(_cursor.getLong(_cursorIndexOfDateArrived)));
                  _item.setDateLeft(_cursor.isNull(_cursorIndexOfDateLeft) ? null
                        : Long.valueOf(_cursor.getLong(_cursorIndexOfDateLeft)));
                  _result.add(_item);
               }
            } finally {
               _cursor.close();
            }
            return _result;
         }
      });
   }

   public LiveData<Integer> countOpenRecords() {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(accountId) FROM edlus_account_arrival_record WHERE dateLeft IS NULL", 0);
      // The LiveData reruns the Callable whenever Room invalidates this table, for example after
      // an insert or delete; false means the query is not wrapped in a transaction.
      return this.database.getInvalidationTracker().<Integer>createLiveData(new String[] {"edlus_account_arrival_record"}, false, new Callable() {
         public void finalize() {
            _statement.release();
         }

         @Nullable
         public Integer call() {
            Cursor _cursor = DBUtil.query(ArrivalRecordDaoImpl.this.database, _statement, false, null);
            try {
               // COUNT returns one row, so an empty table gives 0; null comes only from an empty
               // cursor or a NULL value.
               return _cursor.moveToFirst() && !_cursor.isNull(0) ? Integer.valueOf(_cursor.getInt(0)) : null;
            } finally {
               _cursor.close();
            }
         }
      });
   }
}
