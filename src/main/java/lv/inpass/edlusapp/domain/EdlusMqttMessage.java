/*
 * Room entity holding a message's topic and raw payload bytes in edlus_mqtt_messages, keyed by an
 * id the caller supplies.
 */
package lv.inpass.edlusapp.domain;

import com.google.android.gms.common.internal.Objects;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "edlus_mqtt_messages")
public class EdlusMqttMessage {

    @PrimaryKey
    private long id;

    /**
     * Stored as a BLOB column; the getter and setter share the array itself rather than a copy.
     */
    @ColumnInfo(typeAffinity = ColumnInfo.BLOB)
    private byte[] payload;

    private String topic;

    public EdlusMqttMessage() {}

    @Ignore
    public EdlusMqttMessage(long id, byte[] payload, String topic) {
        this.id = id;
        this.payload = payload;
        this.topic = topic;
    }

    public long getId() {
        return id;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getTopic() {
        return topic;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    @Override
    public String toString() {
        final Objects.ToStringHelper describer = Objects.toStringHelper(this);

        describer.add("id", id);
        // The array is printed as its default type-and-hash text, not its bytes.
        describer.add("payload", payload);
        describer.add("topic", topic);

        return describer.toString();
    }
}
