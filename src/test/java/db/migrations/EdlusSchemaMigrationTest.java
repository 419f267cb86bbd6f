/*
 * Builds a version-1 database file by hand at the path EdlusDatabase uses, then opens it through
 * getInstance and checks the result after migration. Account, company and card rows survive.
 * Arrival records come out empty. A message table with a topic column is present. Every check runs
 * on a worker thread, because Room refuses queries on the main thread.
 */
package db.migrations;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.concurrent.Executors;

import lv.inpass.edlusapp.Fixtures;
import lv.inpass.edlusapp.data.EdlusDatabase;
import lv.inpass.edlusapp.domain.EdlusCard;
import lv.inpass.edlusapp.domain.EdlusMqttMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EdlusSchemaMigrationTest {

  /** A version-1 file (no edlus_mqtt_messages) opened through getInstance runs 1→2→3→4 and validates. */
  @Test
  public void migratesVersion1ToCurrent() throws Exception {
    // Clears the cached database singleton so that the getInstance call below opens the file
    // written here, not one left by an earlier test.
    Fixtures.freshDatabase();
    Application app = RuntimeEnvironment.getApplication();
    // A plain SQLiteDatabase writes the file, so none of Room's open or migration logic runs while
    // the old schema is laid down.
    SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(EdlusDatabase.DATABASE_NAME), null);
    old.execSQL("CREATE TABLE `edlus_account` (`id` INTEGER NOT NULL, `active` INTEGER NOT NULL, `name` TEXT, `companyId` INTEGER, `enabled` INTEGER NOT NULL, PRIMARY KEY(`id`))");
    old.execSQL("CREATE TABLE `edlus_card` (`id` INTEGER NOT NULL, `serial` TEXT, `active` INTEGER NOT NULL, `accountId` INTEGER, `enabled` INTEGER NOT NULL, PRIMARY KEY(`id`))");
    old.execSQL("CREATE TABLE `edlus_company` (`id` INTEGER NOT NULL, `active` INTEGER NOT NULL, `name` TEXT, `enabled` INTEGER NOT NULL, PRIMARY KEY(`id`))");
    old.execSQL("CREATE TABLE `edlus_account_arrival_record` (`recId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `accountId` INTEGER, `dateArrived` INTEGER)");
    // Room keeps a schema identity hash in room_master_table, so the file carries one as a
    // Room-made file would.
    old.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    old.execSQL("INSERT INTO room_master_table VALUES(42, 'version1')");
    old.execSQL("INSERT INTO edlus_account VALUES(7, 1, 'Janis Berzins', 3, 1)");
    old.execSQL("INSERT INTO edlus_card VALUES(1001, 'S-1001', 1, 7, 1)");
    old.execSQL("INSERT INTO edlus_company VALUES(3, 1, 'Buvnieks', 1)");
    old.execSQL("INSERT INTO edlus_account_arrival_record (accountId, dateArrived) VALUES(7, 1000)");
    // setVersion writes SQLite's user_version, which Room reads to choose the migration path
    // starting from 1.
    old.setVersion(1);
    // Closed before getInstance, so Room opens the file fresh and runs its migrations on it.
    old.close();

    EdlusDatabase db = EdlusDatabase.getInstance(app);
    // Future.get below rethrows any assertion failure from the worker wrapped in
    // ExecutionException, so a failed check still fails the test.
    Executors.newSingleThreadExecutor().submit(() -> {
      // Asking for the writable database is what opens the file and runs the migrations.
      assertEquals(4, db.getOpenHelper().getWritableDatabase().getVersion());
      assertEquals("Janis Berzins", db.getAccountDao().findById(7).getName());
      assertEquals("Buvnieks", db.getCompanyDao().getCompanyById(3).getName());
      // The DAO returns a wrapper whose callable runs the query when called directly, with no
      // subscriber needed.
      assertEquals("S-1001", ((EdlusCard) db.getCardDao().getCardById(1001).callable.call()).getSerial());
      // step 2 rebuilds the arrival table, dropping its rows (meant)
      assertTrue(((List<?>) ((sources.CallableSingle<?>) db.getArrivalRecordDao().getOpenRecords()).callable.call()).isEmpty());
      // steps 0 and 1: the message table with its topic column
      db.getMqttMessageDao().insert(new EdlusMqttMessage(1, new byte[] {1}, "tt/1/arrival")).callable.call();
      // The row inserted just above reads back with its topic, so the topic column exists after
      // migration.
      assertEquals("tt/1/arrival", ((EdlusMqttMessage) db.getMqttMessageDao().getAll().get(0)).getTopic());
      return null;
    }).get();
  }
}
