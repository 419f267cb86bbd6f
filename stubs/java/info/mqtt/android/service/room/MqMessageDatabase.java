// Stand-in for info.mqtt.android.service.room.MqMessageDatabase of the MQTT Android service
// library, which is not served; it holds only what mqtt/dao calls.
package info.mqtt.android.service.room;

import androidx.room.RoomDatabase;

import mqtt.dao.MqttMessageDao;

/**
 * Room database of the MQTT service's stored incoming messages.
 */
public abstract class MqMessageDatabase extends RoomDatabase {
   /**
    * The DAO over the MqMessageEntity table.
    */
   public abstract MqttMessageDao a();
}
