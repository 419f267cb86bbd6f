/*
 * Room DAO contract for the edlus_company table: a bulk insert that replaces rows on conflict, a
 * clear of the whole table, and a blocking lookup of one company by id.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import lv.inpass.edlusapp.domain.EdlusCompany;

@Dao
public interface CompanyDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    sources.AccountSingle insertCompanies(List<EdlusCompany> company);

    @Query("DELETE FROM edlus_company")
    sources.AccountSingle deleteAll();
    @Query("SELECT * FROM edlus_company WHERE id = :id")
    EdlusCompany getCompanyById(long id);
}
