/*
 * Wraps a Paho asynchronous client for one broker and falls back to a database table for messages
 * it cannot send. publish tries the live connection, and on a thrown exception or an asynchronous
 * failure it hands the message to queue, which inserts it with an id from nextQueuedId. sendQueued
 * later drains that table, publishing each row and waiting for the broker before deleting it. The
 * public credentials and buildSocketFactory are not used inside the class.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import app.db.MqttMessageDao;
import app.reactive.observers.BlockingObserver;
import app.reactive.observers.DisposableCallback;
import app.settings.AppContainer;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import lv.inpass.edlusapp.EdlusApplication;
import lv.inpass.edlusapp.R;
import lv.inpass.edlusapp.data.EdlusDatabase;
import lv.inpass.edlusapp.domain.EdlusMqttMessage;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import schedulers.SchedulerFactory;
import sources.AccountSingle;

/**
 * The app's link to the broker (resource mqtt_broker_uri). Logs in with the stored host id and
 * host key. Messages that cannot be sent are kept in edlus_mqtt_messages until the next connect.
 */
public final class MqttClient {

    private static final String TAG = "MqttClient";

    /**
     * Last id handed out by nextQueuedId. It is shared by all instances and guarded by that
     * method's class lock; it starts at 0, so the first call takes the clock value.
     */
    private static long lastQueuedId;

    public final MqttAsyncClient client;

    /**
     * Not assigned in this class. CardReaderViewModel observes its syncState, so it must be set
     * before that view model is built.
     */
    public DbCallback callback;

    /**
     * Read once at construction, so later changes to the stored host id or key do not reach this
     * instance.
     */
    public final String userName;

    public final String password;

    private final MqttMessageDao messageDao;

    public MqttClient(Context context, String clientId) {
        try {
            // MemoryPersistence keeps Paho's in-flight QoS 1 state in memory only, so it is lost
            // with the process.
            client = new MqttAsyncClient(context.getString(R.string.mqtt_broker_uri), clientId, new MemoryPersistence());
        } catch (MqttException e) {
            // MqttException is checked and the final client field must be assigned, so
            // construction fails with an unchecked exception instead.
            throw new IllegalStateException("Failed to create the MQTT client", e);
        }
        AppContainer settings = EdlusApplication.getSettingsStorage(context);
        userName = settings.get("host_id");
        password = settings.get("host_key");
        messageDao = EdlusDatabase.getInstance(context).getMqttMessageDao();
    }

    /**
     * TLS trusting what the platform's default trust store trusts.
     */
    public SocketFactory buildSocketFactory() throws GeneralSecurityException {
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The cast selects init(KeyStore) over init(ManagerFactoryParameters); null there means
        // the default trust store.
        trustManagers.init((KeyStore) null);
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered; the null SecureRandom
        // takes the default source.
        context.init(null, trustManagers.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    /**
     * Sends with QoS 1 when connected; otherwise, or when sending fails, queues the message.
     */
    public void publish(final String topic, final MqttMessage message) {
        // Changes the caller's message. queue keeps only the payload and topic, and sendQueued
        // passes QoS 1 itself.
        message.setQos(1);
        if (client.isConnected()) {
            try {
                client.publish(topic, message, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken token) {
                        Log.d(TAG, "Published to " + topic);
                    }

                    @Override
                    public void onFailure(IMqttToken token, Throwable exception) {
                        Log.w(TAG, "Failed to publish to " + topic + ", queueing", exception);
                        queue(topic, message);
                    }
                });
                // Returning here keeps a message that Paho accepted from also being queued now; if
                // it fails later, onFailure queues it.
                return;
            } catch (MqttException e) {
                Log.w(TAG, "Failed to publish to " + topic + ", queueing", e);
            }
        }
        queue(topic, message);
    }

    /**
     * Sends the queued messages in the order they were queued, each deleted once the broker has
     * it; the first failure leaves it and the rest queued.
     */
    public void sendQueued() {
        new AccountSingle(() -> {
            for (EdlusMqttMessage queued : messageDao.getAll()) {
                // Publishes with QoS 1, not retained, and blocks until the broker acknowledges. If
                // this throws, the delete below is skipped and the loop ends, so a row is removed
                // only after its publish completed.
                client.publish(queued.getTopic(), queued.getPayload(), 1, false).waitForCompletion();
                BlockingObserver deleteObserver = new BlockingObserver<>(1);
                messageDao.deleteById(queued.getId()).subscribe(deleteObserver);
                deleteObserver.blockingGet();
            }
            return null;
        }).withScheduler(SchedulerFactory.IO)
                .subscribe(new DisposableCallback(error -> Log.e(TAG, "Failed to send queued messages", (Throwable) error),
                        new EmptyRunnable(0), 0));
    }

    /**
     * Paho's asynchronous disconnect returns before the connection is closed.
     */
    public void disconnect() throws MqttException {
        client.disconnect();
    }

    private void queue(String topic, MqttMessage message) {
        // The retained flag and QoS of the message are not stored.
        messageDao.insert(new EdlusMqttMessage(nextQueuedId(), message.getPayload(), topic))
                .withScheduler(SchedulerFactory.IO)
                .subscribe(new DisposableCallback(error -> Log.e(TAG, "Failed to queue a message for " + topic, (Throwable) error),
                        new EmptyRunnable(0), 0));
    }

    /**
     * Increasing ids, so the table's key order is the order the messages were queued in.
     */
    private static synchronized long nextQueuedId() {
        long now = System.currentTimeMillis();
        // Example: two calls in the same millisecond 1000 give 1000 and then 1001. If the clock
        // then reads 990, 990 is not above 1001, so the next id is 1002.
        lastQueuedId = now > lastQueuedId ? now : lastQueuedId + 1;
        return lastQueuedId;
    }
}
