/*
 * Acknowledges sync messages by publishing to the device's tt/<deviceId>/sys/ack topic through the
 * owner's client. The kind chooses the payload type and any extra steps.
 */
package app.sync;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import functions.Action;

import events.EventResult;

public final class MqttAckTask implements Action {

    public final int kind;

    public final DbCallback owner;

    public final Object payload;

    public MqttAckTask(DbCallback owner, Object payload, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Log.i("DbCallback", "Database data has been removed");

                String topic = "tt/" +
                        owner.deviceId +
                        "/sys/ack";

                // Kinds 0 and 1 echo the received message's payload bytes back unchanged, so
                // payload must be an MqttMessage here.
                MqttMessage acknowledgement = new MqttMessage(((MqttMessage) payload).getPayload());

                owner.client.publish(topic, acknowledgement);
                return;
            }
            case 1: {
                Log.i("DbCallback", "Database data has been removed");

                String topic = "tt/" +
                        owner.deviceId +
                        "/sys/ack";

                MqttMessage acknowledgement = new MqttMessage(((MqttMessage) payload).getPayload());

                owner.client.publish(topic, acknowledgement);

                // This runs only after publish returns, so a publish that throws skips onSyncDone.
                owner.onSyncDone();
                return;
            }

            default: {
                Log.i("DbCallback", "Database sync completed");

                // Any kind other than 0 or 1 lands here, including the 2 used by SyncRunnable;
                // sync state is posted before the acknowledgement is sent.
                owner.syncState.postValue(new EventResult<>(true));

                String topic = "tt/" +
                        owner.deviceId +
                        "/sys/ack";

                // Here payload must be a String[], and only its first element is sent, encoded
                // with the default charset.
                MqttMessage acknowledgement = new MqttMessage(((String[]) payload)[0].getBytes());

                owner.client.publish(topic, acknowledgement);
            }
        }
    }

}
