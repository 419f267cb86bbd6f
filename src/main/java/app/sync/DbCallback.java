/*
 * Receives MQTT messages for this device and queues each on a single-thread executor, so messages
 * are handled one at a time in arrival order. handle routes by topic. Sync data saves its system
 * info and GeoJSON to the settings store, runs SyncRunnable and then applies the language. A clear
 * empties four tables and acknowledges through MqttAckTask. A card reply goes to CallbackRunnable.
 * requestSync raises syncRequested, and a later clear reads the flag. Results reach observers
 * through the two LiveData fields.
 */
package app.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import app.db.AccountDao;
import app.db.ArrivalRecordDao;
import app.db.CardDao;
import app.db.CompanyDao;
import app.db.MqttMessageDao;
import app.reactive.observers.DisposableCallback;
import app.settings.AppContainer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import empty.EmptyList;
import events.EventResult;

import lv.inpass.edlusapp.EdlusApplication;
import lv.inpass.edlusapp.deserializer.DbsyncDataDeserializer;
import lv.inpass.edlusapp.domain.CardRegistrationResponse;
import lv.inpass.edlusapp.domain.DbsyncData;

import mqtt.MqttConnectListener;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import schedulers.SchedulerFactory;
import security.KeyStoreProvider;
import sources.AccountSingle;
import text.TextConcatenator;

/**
 * Handles what the backend sends on tt/<deviceId>/db/sync, db/clear and card/reply, one message at
 * a time off the MQTT thread, and requests syncs on tt/<deviceId>/sys/sync.
 */
public final class DbCallback implements MqttCallbackExtended {

    private static final String TAG = "DbCallback";

    public final AccountDao accountDao;

    public final CardDao cardDao;

    public final CompanyDao companyDao;

    public final ArrivalRecordDao arrivalDao;

    public final MqttClient client;

    public final String deviceId;

    /**
     * Set with postValue, since handling runs off the main thread.
     */
    public final MutableLiveData<EventResult<CardRegistrationResponse>> cardResult = new MutableLiveData<>();

    public final MutableLiveData<EventResult<Boolean>> syncState = new MutableLiveData<>();

    private final EdlusApplication app;

    private final AppContainer settings;

    /**
     * One thread keeps the arrival order, but a slow message delays every message behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Gson gson = new GsonBuilder().registerTypeAdapter(DbsyncData.class, new DbsyncDataDeserializer()).create();

    // True from requestSync until the backend answers it with sync data or a clear.
    private volatile boolean syncRequested;

    /**
     * The key provider and the message queue are not used here: the settings store encrypts with
     * the key and MqttClient keeps the queue.
     */
    public DbCallback(EdlusApplication app, AppContainer settings, MqttClient client, KeyStoreProvider keyStore,
                      AccountDao accountDao, CompanyDao companyDao, ArrivalRecordDao arrivalDao,
                      MqttMessageDao messageDao, CardDao cardDao) {
        this.app = app;
        this.settings = settings;
        this.client = client;
        this.accountDao = accountDao;
        this.companyDao = companyDao;
        this.arrivalDao = arrivalDao;
        this.cardDao = cardDao;
        // Read once, so every topic this instance builds keeps the id stored at construction time.
        deviceId = settings.get("host_id");
    }

    public void requestSync() {
        syncRequested = true;
        // The request carries an empty payload; only its topic matters.
        client.publish("tt/" + deviceId + "/sys/sync", new MqttMessage(new byte[0]));
    }

    public void onSyncDone() {
        syncRequested = false;
        syncState.postValue(new EventResult<>(true));
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        // The first connect is completed by MainActivity's MqttConnectListener.
        if (reconnect) {
            Log.i(TAG, "Reconnected to " + serverURI);
            // Runs the same completion as the first connect does through MqttConnectListener.
            new MqttConnectListener(client).onSuccess(null);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        Log.w(TAG, "Connection lost", cause);
    }

    @Override
    public void messageArrived(final String topic, final MqttMessage message) {
        // Returns at once, so Paho's callback thread is not held up by database work.
        executor.execute(() -> handle(topic, message));
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        Log.d(TAG, "Delivered message " + token.getMessageId());
    }

    private void handle(String topic, MqttMessage message) {
        String prefix = "tt/" + deviceId;
        try {
            if (topic.equals(prefix + "/db/sync")) {
                // Any sync data clears the flag, whether it was asked for or not.
                syncRequested = false;
                // "<syncId>;<json>": the id is what the acknowledgement sends back.
                String[] args = new String(message.getPayload(), StandardCharsets.UTF_8).split(";", 2);
                DbsyncData data = gson.fromJson(args[1], DbsyncData.class);
                if (data.isSystemInfoAvailable()) {
                    // Written only when the System section is present. A null value removes its
                    // key through put.
                    settings.put("host_serial", data.getHostSerial());
                    settings.put("host_location_name", data.getLocationName());
                    settings.put("host_permit_number", data.getPermitNumber());
                    settings.put("portal_session", data.getPortalSession());
                }
                if (data.getGeoJsonString() != null) {
                    settings.put("geojson", data.getGeoJsonString());
                }
                // The whole args array is passed on, so the sync id reaches the acknowledgement.
                new SyncRunnable(this, data, args, 0).run();
                // Last, since a changed language restarts the app.
                if (data.getLanguage() != null) {
                    applyLanguage(data.getLanguage());
                }
            } else if (topic.equals(prefix + "/db/clear")) {
                // The four table deletes and an empty list are zipped and run on the IO scheduler.
                // The acknowledgement gets 1 when this clear answers a sync requested by this
                // device, read at the moment the message is handled.
                AccountSingle
                        .zip(accountDao.deleteAll(), cardDao.deleteAll(), companyDao.deleteAll(),
                                arrivalDao.deleteAll(), EmptyList.INSTANCE)
                        .withScheduler(SchedulerFactory.IO)
                        .subscribe(new DisposableCallback(new TextConcatenator(5),
                                new MqttAckTask(this, message, syncRequested ? 1 : 0), 0));
            } else if (topic.equals(prefix + "/card/reply")) {
                new CallbackRunnable(0, this, message).run();
            } else {
                Log.w(TAG, "Message on unexpected topic " + topic);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to handle the message on " + topic, e);
        }
    }

    private void applyLanguage(String lang) {
        // The language in use is the stored one, or the device default as attachBaseContext reads it.
        String current = app.getSharedPreferences("eeMiak9x", Context.MODE_PRIVATE)
                .getString("lang", Locale.getDefault().getLanguage());
        settings.setLanguage(lang);
        if (!lang.equals(current)) {
            Log.i(TAG, "Language changed to " + lang + ", restarting");
            // handle runs on the executor thread, so the restart is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(() -> app.restartApp(true));
        }
    }
}
