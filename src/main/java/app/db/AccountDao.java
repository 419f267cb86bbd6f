/*
 * Declares Room queries over the edlus_account table: a bulk delete and a replace-on-conflict bulk
 * insert returning AccountSingle, a lookup by id, and LiveData streams that list accounts or pair
 * them with arrival records whose dateLeft is NULL, optionally filtered by name.
 */
package app.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import sources.AccountSingle;
import lv.inpass.edlusapp.domain.AccountWithRecord;
import lv.inpass.edlusapp.domain.EdlusAccount;

@Dao
public interface AccountDao {
    /**
     * Returns an AccountSingle instead of running immediately; the delete happens when the action is
     * executed.
     */
    @Query("DELETE FROM edlus_account")
    AccountSingle deleteAll();

    /**
     * REPLACE: an account whose key already exists overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    AccountSingle insertAll(List<? extends EdlusAccount> accounts);

    /**
     * LIMIT 1 yields at most one account; with no matching id Room returns null.
     */
    @Query("SELECT * FROM edlus_account WHERE id = :id LIMIT 1")
    EdlusAccount findById(long id);

    @Query("SELECT account.*, record.* FROM edlus_account_arrival_record record INNER JOIN edlus_account account ON account.id = record.accountId WHERE record.dateLeft IS NULL")
    LiveData<List<AccountWithRecord>> observeOpenRecords();

    @Query("SELECT * FROM edlus_account")
    LiveData<List<EdlusAccount>> observeAll();

    /**
     * Both sides are lowercased and the text is wrapped in %, so "an" matches "Anna"; an empty
     * text keeps every open record whose name is not NULL.
     */
    @Query("SELECT account.*, record.* FROM edlus_account_arrival_record record INNER JOIN edlus_account account ON account.id = record.accountId WHERE record.dateLeft IS NULL AND LOWER(account.name) LIKE '%' || LOWER(:text) || '%'")
    LiveData<List<AccountWithRecord>> searchOpenRecords(String text);

    @Query("SELECT * FROM edlus_account WHERE LOWER(name) LIKE '%' || LOWER(:text) || '%'")
    LiveData<List<EdlusAccount>> searchByName(String text);
}
