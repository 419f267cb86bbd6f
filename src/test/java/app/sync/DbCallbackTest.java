/*
 * Runs the app on a Robolectric device against a local MQTT broker, while a second Paho client
 * plays the backend. The backend hears what the device publishes under tt/7/sys/ and publishes
 * db/sync and db/clear commands. The tests check that syncs fill the tables and settings, that a
 * synced language recreates the main screen, that clears empty every table, and that messages
 * published offline are queued and sent in order.
 */
package app.sync;

import static app.sync.SyncRunnableTest.rows;
import static app.sync.SyncRunnableTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import lv.inpass.edlusapp.Broker;
import lv.inpass.edlusapp.EdlusApplication;
import lv.inpass.edlusapp.Fixtures;
import lv.inpass.edlusapp.data.EdlusDatabase;
import lv.inpass.edlusapp.launcher.Device;
import lv.inpass.edlusapp.shadows.ShadowFusedLocationProviderClient;
import lv.inpass.edlusapp.ui.main.MainActivity;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The app against a real broker, with the test as the backend on tt/7. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFusedLocationProviderClient.class)
public class DbCallbackTest {

  /**
   * One row of four counts (accounts, cards, companies, arrival records), which rows renders
   * joined with colons, as in 2:1:1:1.
   */
  private static final String COUNTS = "SELECT (SELECT count(*) FROM edlus_account), (SELECT count(*) FROM edlus_card),"
      + " (SELECT count(*) FROM edlus_company), (SELECT count(*) FROM edlus_account_arrival_record)";

  private final Device device = new Device();
  /**
   * The Paho callback thread fills the queue and next drains it, so the test waits for messages in
   * the order they arrive.
   */
  private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
  private org.eclipse.paho.client.mqttv3.MqttClient backend;

  @Before
  public void setUp() throws Exception {
    Fixtures.freshDatabase();
    Fixtures.register(device.app, 7);
  }

  @After
  public void tearDown() throws Exception {
    ((EdlusApplication) device.app).disconnectMqtt();
    closeBackend();
  }

  private void closeBackend() throws Exception {
    // The backend may be unset, or already disconnected after a broker stop, so disconnect is
    // tried only on a live connection.
    if (backend != null && backend.isConnected()) {
      backend.disconnect();
      backend.close();
    }
  }

  /** Starts the broker and a backend that hears the device's tt/7/sys/ topics. */
  private void backend() throws Exception {
    Broker.start();
    backend = new org.eclipse.paho.client.mqttv3.MqttClient("ssl://localhost:8883", "backend", new MemoryPersistence());
    MqttConnectOptions options = new MqttConnectOptions();
    options.setSocketFactory(SSLSocketFactory.getDefault());
    backend.connect(options);
    // Each message is recorded as its topic without the five-character tt/7/ prefix, a space and
    // the payload, for example sys/ack s1.
    backend.subscribe("tt/7/sys/#", (topic, m) -> received.add(topic.substring(5) + " " + new String(m.getPayload())));
  }

  private String next() throws InterruptedException {
    String message = received.poll(20, TimeUnit.SECONDS);
    assertNotNull("nothing received", message);
    return message;
  }

  private void send(String topic, String payload) throws Exception {
    // QoS 1 and not retained, so each command is delivered at least once and is not replayed to
    // later subscribers.
    backend.publish("tt/7/" + topic, payload.getBytes(), 1, false);
  }

  private List<String> counts() {
    return rows(device.app, COUNTS);
  }

  @Test
  public void syncDbFillsTheTablesAndAcknowledges() throws Exception {
    backend();
    device.start();
    // Asked before the connection is up, the request waits in the queue until the subscriptions are made.
    device.perform("menu Sync DB");
    assertEquals(1, device.dialogs().size());
    // The sync request has an empty payload, hence the trailing space.
    assertEquals("sys/sync ", next());
    // The payload is a token, a semicolon and JSON tables. Two accounts, one card, one company and
    // one live row give counts 2:1:1:1. The System pairs land in settings under host_ keys, and an
    // empty GeoJSON list is stored as an empty string.
    send("db/sync", "s1;{\"Company\":[[1,1,\"Acme\",1]],\"Account\":[[1,1,\"Janis\",1,1],[1,2,\"Anna\",1,1]],"
        + "\"Card\":[[1,1001,\"S1001\",1,1]],\"Live\":[[1,2,1700000000,null]],"
        + "\"System\":[[\"location_name\",\"Site A\"],[\"permit_number\",\"P-1\"]],\"GeoJSON\":[]}");
    assertEquals("sys/ack s1", next());
    assertEquals(Collections.singletonList("2:1:1:1"), counts());
    assertEquals("Site A", EdlusApplication.getSettingsStorage(device.app).get("host_location_name"));
    assertEquals("P-1", EdlusApplication.getSettingsStorage(device.app).get("host_permit_number"));
    assertEquals("", EdlusApplication.getSettingsStorage(device.app).get("geojson"));
    until(() -> device.dialogs().isEmpty());
  }

  @Test
  public void aSyncedLanguageCreatesTheMainScreenAnewInItAndConnectsAgain() throws Exception {
    backend();
    Activity first = device.start();
    // The sync is sent only after the app's client is connected, so the command cannot be missed.
    until(() -> EdlusApplication.getMqttConnection(device.app).client.isConnected());
    send("db/sync", "s2;{\"System\":[[\"language\",\"lv\"]]}");
    assertEquals("sys/ack s2", next());
    until(() -> {
      device.settle();
      return device.front() != first;
    });
    // The old main screen is destroyed, and the new one carries the synced language lv in its
    // configuration.
    assertTrue(first.isDestroyed());
    assertTrue(device.front() instanceof MainActivity);
    assertEquals("lv", device.front().getResources().getConfiguration().getLocales().get(0).getLanguage());
    until(() -> EdlusApplication.getMqttConnection(device.app).client.isConnected());
  }

  @Test
  public void clearEmptiesTheTablesAndEchoesTheToken() throws Exception {
    // Puts one row in each of the four tables. The string is split on semicolons because execSQL
    // runs a single statement per call.
    String fill = "INSERT INTO edlus_account VALUES (1,1,'A',NULL,1); INSERT INTO edlus_card VALUES (5,'S',1,1,1);"
        + " INSERT INTO edlus_company VALUES (3,1,'C',1); INSERT INTO edlus_account_arrival_record VALUES (9,1,5,NULL)";
    for (String statement : fill.split(";")) {
      EdlusDatabase.getInstance(device.app).getOpenHelper().getWritableDatabase().execSQL(statement);
    }
    backend();
    device.start();
    DbCallback callback = EdlusApplication.getMqttConnection(device.app).callback;
    device.perform("menu Sync DB");
    assertEquals("sys/sync ", next());
    // A clear answering the requested sync (kind 1) also ends it.
    send("db/clear", "c1");
    assertEquals("sys/ack c1", next());
    assertEquals(Collections.singletonList("0:0:0:0"), counts());
    until(() -> device.dialogs().isEmpty());
    // The state left by the first clear is kept to check that the unrequested clear does not
    // change it.
    Object ended = callback.syncState.getValue();
    assertNotNull(ended);

    // A clear nobody asked for (kind 0) only empties and acknowledges.
    EdlusDatabase.getInstance(device.app).getOpenHelper().getWritableDatabase().execSQL(fill.split(";")[0]);
    send("db/clear", "c2");
    assertEquals("sys/ack c2", next());
    assertEquals(Collections.singletonList("0:0:0:0"), counts());
    // Pending main-thread work runs first, so any state change posted by the second clear would
    // show in the comparison.
    ShadowLooper.idleMainLooper();
    assertSame(ended, callback.syncState.getValue());
  }

  @Test
  public void offlineMessagesAreQueuedAndSentOnConnectAndReconnect() throws Exception {
    // With the broker down, publishes cannot go out and are stored in edlus_mqtt_messages in
    // publish order.
    Broker.stop();
    MqttClient mqtt = EdlusApplication.getMqttConnection(device.app);
    // The payload is cast to text so rows yields topic:payload strings such as tt/7/sys/ack:a.
    String queued = "SELECT topic, CAST(payload AS TEXT) FROM edlus_mqtt_messages ORDER BY id";
    mqtt.publish("tt/7/sys/ack", new MqttMessage("a".getBytes()));
    mqtt.publish("tt/7/sys/ack", new MqttMessage("b".getBytes()));
    until(() -> rows(device.app, queued).equals(Arrays.asList("tt/7/sys/ack:a", "tt/7/sys/ack:b")));
    backend();
    device.start();
    assertEquals("sys/ack a", next());
    assertEquals("sys/ack b", next());
    until(() -> rows(device.app, queued).isEmpty());

    // The broker restarts without its sessions: the automatic reconnect subscribes again and sends
    // what was queued meanwhile.
    closeBackend();
    Broker.stop();
    // The client must notice the lost connection first, so that c goes to the queue instead of the
    // client.
    until(() -> !mqtt.client.isConnected());
    mqtt.publish("tt/7/sys/ack", new MqttMessage("c".getBytes()));
    until(() -> rows(device.app, queued).size() == 1);
    backend();
    until(() -> rows(device.app, queued).isEmpty());
    send("db/clear", "c3");
    // Whether the queued c reaches the backend depends on whether it was sent before or after the
    // backend subscribed, so one sys/ack c is skipped if it comes first.
    String ack = next();
    if (ack.equals("sys/ack c")) {
      ack = next();
    }
    assertEquals("sys/ack c3", ack);
  }
}
