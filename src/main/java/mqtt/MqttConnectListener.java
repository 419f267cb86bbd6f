package mqtt;

import android.util.Log;

import app.sync.MqttClient;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Completes a connect: installs the message callback, subscribes the device topics and sends what
 * was queued while offline. DbCallback runs the same steps after an automatic reconnect.
 */
public final class MqttConnectListener implements IMqttActionListener {

    private static final String TAG = "MqttClient";

    public final MqttClient mqtt;

    public MqttConnectListener(MqttClient mqtt) {
        this.mqtt = mqtt;
    }

    @Override
    public void onSuccess(IMqttToken token) {
        Log.i(TAG, "Connected");
        // Installed before subscribing, so messages arriving right after the subscription have a
        // handler.
        mqtt.client.setCallback(mqtt.callback);
        String prefix = "tt/" + mqtt.callback.deviceId;
        try {
            // QoS 1 on all three topics is at-least-once, so handlers may see the same message
            // twice.
            mqtt.client.subscribe(new String[] {prefix + "/db/sync", prefix + "/db/clear", prefix + "/card/reply"},
                    new int[] {1, 1, 1});
        } catch (MqttException e) {
            // A failed subscribe is only logged. Queued messages are still sent below.
            Log.e(TAG, "Failed to subscribe", e);
        }
        // Sent after subscribing, so replies to queued requests arrive on topics already
        // subscribed.
        mqtt.sendQueued();
    }

    @Override
    public void onFailure(IMqttToken token, Throwable exception) {
        // No retry is started here.
        Log.e(TAG, "Failed to connect", exception);
    }
}
