// Stand-in for info.mqtt.android.service.room.entity.MqMessageEntity of the MQTT Android service
// library, which is not served; mqtt/dao only passes it through, so it has no members.
package info.mqtt.android.service.room.entity;

/**
 * A row of the MQTT service's MqMessageEntity table.
 */
public class MqMessageEntity {
}
