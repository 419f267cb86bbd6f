/*
 * Room DAO contract for the edlus_card table: a bulk insert that replaces rows on conflict, a
 * clear of the whole table, and a lookup of one enabled card by id.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface CardDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    sources.AccountSingle insertCards(List cards);

    @Query("DELETE FROM edlus_card")
    sources.AccountSingle deleteAll();

    @Query("SELECT * FROM edlus_card WHERE id = :id AND enabled LIMIT 1")
    sources.CallableSingle getCardById(long id);
}
