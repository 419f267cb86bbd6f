/*
 * Room migration between two schema versions, where step picks one of three schema changes applied
 * by migrate.
 */
package db.migrations;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class EdlusSchemaMigration extends Migration {
   // Selects which schema change this migration applies
   public final int step;

   public EdlusSchemaMigration(int startVersion, int endVersion, int step) {
      super(startVersion, endVersion);
      this.step = step;
   }

   @Override
   public void migrate(SupportSQLiteDatabase database) {
      switch (this.step) {
         // Step 0 creates the message table without a topic column, and step 1 adds that column,
         // so the steps must run in this order.
         case 0:
            database.execSQL("CREATE TABLE `edlus_mqtt_messages` (`id` INTEGER NOT NULL, `payload` BLOB, PRIMARY KEY(`id`))");
            break;
         case 1:
            database.execSQL("ALTER TABLE `edlus_mqtt_messages` ADD COLUMN `topic` TEXT");
            break;
         default:
            // Dropping and recreating discards every stored arrival record; the new table requires
            // accountId and dateArrived to be non-null.
            database.execSQL("DROP TABLE `edlus_account_arrival_record`");
            database.execSQL("CREATE TABLE `edlus_account_arrival_record` (`recId` INTEGER NOT NULL, `accountId` INTEGER NOT NULL, `dateArrived` INTEGER NOT NULL, `dateLeft` INTEGER, PRIMARY KEY(`recId`))");
      }

   }
}
