/*
 * Room DAO contract for stored MQTT messages: a blocking read of all rows, a single insert with
 * Room's default abort-on-conflict, and deletes by id or of the whole table.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.ArrayList;

import lv.inpass.edlusapp.domain.EdlusMqttMessage;

@Dao
public interface MqttMessageDao {
    @Query("SELECT * FROM edlus_mqtt_messages")
    ArrayList<EdlusMqttMessage> getAll();

    @Insert
    sources.AccountSingle insert(EdlusMqttMessage message);

    @Query("DELETE FROM edlus_mqtt_messages WHERE id = :id")
    sources.AccountSingle deleteById(long id);

    @Query("DELETE FROM edlus_mqtt_messages")
    sources.AccountSingle deleteAll();
}
