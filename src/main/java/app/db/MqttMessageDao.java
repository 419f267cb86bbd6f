package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.ArrayList;

import lv.inpass.edlusapp.domain.EdlusMqttMessage;

@Dao
public interface MqttMessageDao {
    /**
     * Loads every stored message at once; no ordering is requested.
     */
    @Query("SELECT * FROM edlus_mqtt_messages")
    ArrayList<EdlusMqttMessage> getAll();

    /**
     * No conflict strategy is given, so Room's default ABORT applies and a duplicate key makes the
     * insert fail.
     */
    @Insert
    Y.d insert(EdlusMqttMessage message);

    @Query("DELETE FROM edlus_mqtt_messages WHERE id = :id")
    Y.d deleteById(long id);

    @Query("DELETE FROM edlus_mqtt_messages")
    Y.d deleteAll();
}
