/*
 * Gives the app one shared Room database for accounts, cards, companies, arrival records and MQTT
 * messages, with a DAO getter for each table. getInstance builds it lazily under a class lock and
 * registers three one-step migrations, so an installed database at version 1, 2 or 3 is brought to
 * version 4 step by step before any DAO is used.
 */
package lv.inpass.edlusapp.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.db.AccountDao;
import app.db.ArrivalRecordDao;
import app.db.CardDao;
import app.db.CompanyDao;
import app.db.MqttMessageDao;
import db.migrations.EdlusSchemaMigration;
import lv.inpass.edlusapp.domain.EdlusAccount;
import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;
import lv.inpass.edlusapp.domain.EdlusCard;
import lv.inpass.edlusapp.domain.EdlusCompany;
import lv.inpass.edlusapp.domain.EdlusMqttMessage;

/**
 * The app's Room database. Version 1 had no edlus_mqtt_messages table; 1 to 2 adds it, 2 to 3 adds
 * its topic column, 3 to 4 rebuilds edlus_account_arrival_record.
 */
@Database(entities = {EdlusAccount.class, EdlusCard.class, EdlusCompany.class,
        EdlusAccountArrivalRecord.class, EdlusMqttMessage.class}, version = 4, exportSchema = false)
public abstract class EdlusDatabase extends RoomDatabase {

    public static final String DATABASE_NAME = "edlus.db";

    // volatile so a thread that skips the lock still sees a fully built database once the
    // reference has been published.
    private static volatile EdlusDatabase instance;

    /**
     * One instance per process, built on the application context.
     */
    public static EdlusDatabase getInstance(Context context) {
        // The field is read once into a local for the fast path; the second read inside the lock
        // stops two threads that both saw null from building two databases.
        EdlusDatabase result = instance;
        if (result == null) {
            synchronized (EdlusDatabase.class) {
                result = instance;
                if (result == null) {
                    // The application context is passed so the singleton does not keep the calling
                    // activity alive.
                    result = Room.databaseBuilder(context.getApplicationContext(), EdlusDatabase.class, DATABASE_NAME)
                            .addMigrations(new EdlusSchemaMigration(1, 2, 0),
                                    new EdlusSchemaMigration(2, 3, 1),
                                    new EdlusSchemaMigration(3, 4, 2))
                            .build();
                    instance = result;
                }
            }
        }
        return result;
    }

    public abstract AccountDao getAccountDao();

    public abstract CardDao getCardDao();

    public abstract CompanyDao getCompanyDao();

    public abstract ArrivalRecordDao getArrivalRecordDao();

    public abstract MqttMessageDao getMqttMessageDao();
}
