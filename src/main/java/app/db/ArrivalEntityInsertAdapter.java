/*
 * Writes arrival records, accounts, cards, companies or MQTT messages into their Room tables, with
 * the step field choosing both the SQL from createQuery and the column binding in bind. Room's
 * EntityInsertionAdapter compiles the createQuery text once and calls bind for each value, so both
 * switches must agree on step and on column order. Steps 0 to 3 overwrite an existing row with the
 * same key, while every other step targets the MQTT message table and aborts on a key clash.
 */
package app.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import lv.inpass.edlusapp.domain.EdlusAccount;
import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;
import lv.inpass.edlusapp.domain.EdlusCard;
import lv.inpass.edlusapp.domain.EdlusCompany;
import lv.inpass.edlusapp.domain.EdlusMqttMessage;

// Insert adapter shared by several entity types; step selects the entity
public final class ArrivalEntityInsertAdapter extends EntityInsertionAdapter {
   /**
    * Set only in the constructor: 0 arrival record, 1 account, 2 card, 3 company, any other value
    * MQTT message; values passed to bind must be of the class for that step or the cast throws
    * ClassCastException.
    */
   public final int step;

   @Override
   public void bind(SupportSQLiteStatement stmt, Object value) {
      switch (step)  {
         case 0:
            EdlusAccountArrivalRecord _record = (EdlusAccountArrivalRecord)value;
            // Bound as a plain long, but the query wraps this slot in nullif(?, 0), so a record
            // whose recId is 0 is written with a NULL key.
            stmt.bindLong(1, _record.getRecId());
            // Nullable columns get bindNull so a missing value is stored as SQL NULL rather than
            // as 0.
            if (_record.getAccountId() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindLong(2, _record.getAccountId());
            }

            if (_record.getDateArrived() == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindLong(3, _record.getDateArrived());
            }

            if (_record.getDateLeft() == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindLong(4, _record.getDateLeft());
            }

            return;
         case 1:
            EdlusAccount _account = (EdlusAccount)value;
            stmt.bindLong(1, _account.getId());
            // Booleans are stored as 1 for true and 0 for false.
            stmt.bindLong(2, _account.isActive() ? 1 : 0);
            if (_account.getName() == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, _account.getName());
            }

            if (_account.getCompanyId() == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindLong(4, _account.getCompanyId());
            }

            stmt.bindLong(5, _account.isEnabled() ? 1 : 0);
            return;
         case 2:
            EdlusCard _card = (EdlusCard)value;
            stmt.bindLong(1, _card.getId());
            if (_card.getSerial() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, _card.getSerial());
            }

            stmt.bindLong(3, _card.isActive() ? 1 : 0);
            if (_card.getAccountId() == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindLong(4, _card.getAccountId());
            }

            stmt.bindLong(5, _card.isEnabled() ? 1 : 0);
            return;
         case 3:
            EdlusCompany _company = (EdlusCompany)value;
            stmt.bindLong(1, _company.getId());
            stmt.bindLong(2, _company.isActive() ? 1 : 0);
            if (_company.getName() == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, _company.getName());
            }

            stmt.bindLong(4, _company.isEnabled() ? 1 : 0);
            return;
         default:
            // Reached for any step other than 0 to 3.
            EdlusMqttMessage _message = (EdlusMqttMessage)value;
            stmt.bindLong(1, _message.getId());
            if (_message.getPayload() == null) {
               stmt.bindNull(2);
            } else {
               // The payload byte array goes in as a BLOB.
               stmt.bindBlob(2, _message.getPayload());
            }

            if (_message.getTopic() == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, _message.getTopic());
            }
      }
   }

   @Override
   public String createQuery() {
      switch (this.step)  {
         case 0:
            return "INSERT OR REPLACE INTO `edlus_account_arrival_record` (`recId`,`accountId`,`dateArrived`,`dateLeft`) VALUES (nullif(?, 0),?,?,?)";
         case 1:
            return "INSERT OR REPLACE INTO `edlus_account` (`id`,`active`,`name`,`companyId`,`enabled`) VALUES (?,?,?,?,?)";
         case 2:
            return "INSERT OR REPLACE INTO `edlus_card` (`id`,`serial`,`active`,`accountId`,`enabled`) VALUES (?,?,?,?,?)";
         case 3:
            return "INSERT OR REPLACE INTO `edlus_company` (`id`,`active`,`name`,`enabled`) VALUES (?,?,?,?)";
         default:
            // OR ABORT makes a duplicate id fail with a constraint error instead of overwriting
            // the stored message.
            return "INSERT OR ABORT INTO `edlus_mqtt_messages` (`id`,`payload`,`topic`) VALUES (?,?,?)";
      }
   }

   public ArrivalEntityInsertAdapter(RoomDatabase database, int step) {
      super(database);
      this.step = step;
   }
}
