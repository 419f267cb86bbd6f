/*
 * Room DAO storing MQTT messages per client handle: insert, list and delete by client or by
 * message id.
 */
package mqtt.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import info.mqtt.android.service.room.entity.MqMessageEntity;

import java.util.ArrayList;

@Dao
public interface MqttMessageDao {
   /**
    * REPLACE: a message with an existing key overwrites the stored row.
    */
   @Insert(onConflict = OnConflictStrategy.REPLACE)
   long insertMessage(MqMessageEntity entity);

   /**
    * Returns the number of rows deleted, 0 if the client has none.
    */
   @Query("DELETE FROM MqMessageEntity WHERE clientHandle = :clientHandle")
   int deleteMessagesForClient(String clientHandle);

   /**
    * Returns the client's messages oldest first by timestamp.
    */
   @Query("SELECT * FROM MQMessageEntity WHERE clientHandle = :clientHandle ORDER BY timestamp ASC")
   ArrayList getMessages(String clientHandle);

   /**
    * Removes at most the rows matching both client and message id, returning how many went.
    */
   @Query("DELETE FROM MqMessageEntity WHERE clientHandle = :clientHandle AND messageId = :id")
   int deleteMessage(String clientHandle, String id);
}
