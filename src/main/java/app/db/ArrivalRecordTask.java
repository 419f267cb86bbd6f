/*
 * Runs bulk arrival record writes for ArrivalRecordDaoImpl when called: step 0 deletes every
 * record whose accountId is in the list, any other step inserts the list of records. Each write
 * runs in its own transaction on the DAO's database.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;
import java.util.concurrent.Callable;

public final class ArrivalRecordTask implements Callable {
   public final int step;
   public final ArrivalRecordDaoImpl dao;
   /**
    * Holds Long account ids for step 0 and arrival records for any other step.
    */
   public final List items;

   public ArrivalRecordTask(ArrivalRecordDaoImpl dao, List items, int step) {
      this.step = step;
      this.dao = dao;
      this.items = items;
   }

   public final Object call()  {
      switch (step)  {
         case 0: {
            StringBuilder _stringBuilder = StringUtil.newStringBuilder();
            _stringBuilder.append("DELETE FROM edlus_account_arrival_record WHERE accountId IN (");
            int _argIndex = 1;
            // One placeholder per id, so ids [4, 9] give IN (?,?), while a null list gives a
            // single placeholder that is then bound to NULL.
            StringUtil.appendPlaceholders(_stringBuilder, this.items == null ? 1 : this.items.size());
            String _sql = _stringBuilder.append(")").toString();
            SupportSQLiteStatement _stmt = dao.database.compileStatement(_sql);
            if (this.items == null) {
               _stmt.bindNull(1);
            } else {
               // Placeholders are 1-based, so the first id goes to index 1 and each later one to
               // the next index.
               for (Long _item : (List<Long>) this.items) {
                  if (_item == null) {
                     _stmt.bindNull(_argIndex);
                  } else {
                     _stmt.bindLong(_argIndex, _item);
                  }

                  ++_argIndex;
               }
            }

            RoomDatabase database = dao.database;
            // setTransactionSuccessful must come before endTransaction for the delete to commit;
            // if executeUpdateDelete throws, it is skipped and the transaction rolls back.
            database.beginTransaction();

            try {
               _stmt.executeUpdateDelete();
               database.setTransactionSuccessful();
            } finally {
               database.endTransaction();
            }

            return null;
         }
         default: {
            RoomDatabase database = dao.database;
            database.beginTransaction();

            try {
               // Inserts every record with the REPLACE statement inside a single transaction, so a
               // failure part way rolls back all of them.
               this.dao.recordInsertAdapter.insert(this.items);
               database.setTransactionSuccessful();
            } finally {
               database.endTransaction();
            }

            return null;
         }
      }
   }
}
