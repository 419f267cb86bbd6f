/*
 * Room DAO for the arrival record table: reads for the newest record of an account, the open
 * records and a live count of them, plus single and bulk inserts and deletes, with writes returned
 * as sources.AccountSingle values that run only when their task is executed.
 */
package app.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import reactive.Single;

import java.util.List;

import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;

@Dao
public interface ArrivalRecordDao {
   /**
    * Newest record by dateArrived for one account; with no match the result holds no row.
    */
   @Query("SELECT * FROM edlus_account_arrival_record WHERE accountId=:accountId ORDER BY dateArrived DESC LIMIT 1")
   sources.CallableSingle getLatestForAccount(long accountId);

   @Insert(onConflict = OnConflictStrategy.REPLACE)
   sources.AccountSingle insert(EdlusAccountArrivalRecord record);

   /**
    * A record is open while its dateLeft is NULL.
    */
   @Query("SELECT DISTINCT * FROM edlus_account_arrival_record WHERE dateLeft IS NULL")
   Single<List<EdlusAccountArrivalRecord>> getOpenRecords();

   /**
    * COUNT(accountId) counts only rows whose accountId is not NULL; the LiveData re-emits when the
    * table changes.
    */
   @Query("SELECT COUNT(accountId) FROM edlus_account_arrival_record WHERE dateLeft IS NULL")
   LiveData<Integer> countOpenRecords();

   @Delete
   sources.AccountSingle delete(EdlusAccountArrivalRecord record);

   /**
    * REPLACE means a record whose key already exists overwrites the stored row.
    */
   @Insert(onConflict = OnConflictStrategy.REPLACE)
   sources.AccountSingle insertAll(List<EdlusAccountArrivalRecord> records);

   @Query("DELETE FROM edlus_account_arrival_record WHERE accountId IN (:ids)")
   sources.AccountSingle deleteByAccountIds(List<Long> ids);

   @Query("DELETE FROM edlus_account_arrival_record")
   sources.AccountSingle deleteAll();
}
