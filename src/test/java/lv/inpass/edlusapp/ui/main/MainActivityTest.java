/*
 * Exercises the main screen of a seeded device: card scans that record arrivals and departures,
 * error scenes and their timers, and offline queueing with delivery once the broker comes back. It
 * also checks card registration replies, and the status cards for NFC, the location permission and
 * the work area. Each test builds its own device with Seed.device, and the host number it is given
 * appears in that device's MQTT topics. Results are read back from the database through the DAOs
 * or from the rendered screen text. Seed.await waits for a screen text, while until polls on real
 * time only.
 */
package lv.inpass.edlusapp.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.ViewGroup;

import app.db.MqttMessageDao;
import app.sync.DbCallback;
import app.sync.MqttClient;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import lv.inpass.edlusapp.Broker;
import lv.inpass.edlusapp.domain.EdlusMqttMessage;

import lv.inpass.edlusapp.EdlusApplication;
import lv.inpass.edlusapp.data.EdlusDatabase;
import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;
import lv.inpass.edlusapp.launcher.Device;
import lv.inpass.edlusapp.shadows.ShadowFusedLocationProviderClient;
import lv.inpass.edlusapp.ui.Seed;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Robolectric runs each test against the shadowed fused location client, which the location test
 * feeds through device commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFusedLocationProviderClient.class)
public class MainActivityTest {

  /**
   * Seed.get unwraps the DAO query for the newest arrival record of the account; the result is
   * null when the account has none, as the disabled-account test relies on.
   */
  private EdlusAccountArrivalRecord latest(Device device, long accountId) throws Exception {
    return (EdlusAccountArrivalRecord) Seed.get(EdlusDatabase.getInstance(device.app).getArrivalRecordDao().getLatestForAccount(accountId));
  }

  @Test
  public void cardScannedTwiceArrivesThenLeavesWithTheSameRecord() throws Exception {
    // The host number 7 here is the one in the tt/7 topics used further down.
    Device device = Seed.device(7);
    assertTrue(device.start() instanceof MainActivity);
    device.perform("scan 1001");
    String screen = Seed.await(device, "Arrival registered");
    // Passing the screen as the assertion message shows the full screen when the check fails.
    assertTrue(screen, screen.contains("Janis Berzins") && screen.contains("Buvnieks SIA") && !screen.contains("Departure"));
    EdlusAccountArrivalRecord arrived = latest(device, 1);
    assertNull(arrived.getDateLeft());
    // A record's id is its own hash code, so the departure check below can compare ids.
    assertEquals(arrived.hashCode(), arrived.getRecId());

    // Left in a later second than arrived, so that a new record could not pass for the old one.
    while (System.currentTimeMillis() / 1000 * 1000 == arrived.getDateArrived()) {
      Thread.sleep(20);
    }
    device.perform("scan 1001");
    screen = Seed.await(device, "Departure registered");
    assertFalse(screen, screen.contains("Arrival registered"));
    EdlusAccountArrivalRecord left = latest(device, 1);
    // The same id and arrival time after the second scan show that the departure updated the
    // existing record rather than adding a new one.
    assertEquals(arrived.getRecId(), left.getRecId());
    assertEquals(arrived.getDateArrived(), left.getDateArrived());
    assertNotNull(left.getDateLeft());
    // The clock in the title (TickTask kind 0).
    assertTrue(((MainActivity) device.front()).binding.titleText.getText().length() > 0);
  }

  @Test
  public void disabledAccountAndUnknownCardsShowTheirScenesAndReturnHome() throws Exception {
    Device device = Seed.device(7);
    device.start();
    device.perform("scan 1003");
    assertTrue(Seed.await(device, "This account is disabled").contains("Peteris Kalns"));
    // A disabled account's scan shows its name but stores no arrival.
    assertNull(latest(device, 3));
    // A disabled card and an unknown one are both the error scene.
    device.perform("scan 1004");
    Seed.await(device, "The card could not be registered");
    assertNull(latest(device, 1));
    // Six seconds of main-looper time pass, so the next scene starts while any pending timer from
    // the first scene is still queued.
    ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(6));
    device.perform("scan 99999");
    Seed.await(device, "The card could not be registered");
    // Only the newest scene's timer runs: 6 s after the first scene's would have fired, still shown.
    ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(6));
    assertTrue(device.screen().contains("The card could not be registered"));
    // The second scene is still shown 6 s after it appeared and has cleared by 10 s, so its own
    // timer ends within that window.
    ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(4));
    Seed.await(device, "Hold your card to the reader");
  }

  @Test
  public void scanWhileOfflineIsQueuedAndSentOnReconnect() throws Exception {
    Broker.start();
    Device device = Seed.device(58);
    device.start();
    // The application's shared client is the one the main screen publishes through, and its unsent
    // messages are kept in the database queue below.
    MqttClient mqtt = EdlusApplication.getMqttConnection(device.app);
    MqttMessageDao queue = EdlusDatabase.getInstance(device.app).getMqttMessageDao();
    until(mqtt.client::isConnected);
    Seed.await(device, "Online");
    // Stopping the broker takes the client offline, so the next arrival has to be queued rather
    // than sent.
    Broker.stop();
    until(() -> !mqtt.client.isConnected());
    // Time of the loss, used below to line up the broker's return with the client's retries.
    long lost = System.currentTimeMillis();
    device.perform("scan 50000");
    Seed.await(device, "Arrival registered");
    // The status bar counts the queued message and shows the offline state.
    assertTrue(Seed.await(device, "1 unsent").contains("Offline"));
    List<EdlusMqttMessage> queued = Seed.off(queue::getAll);
    assertEquals("tt/58/arrival", queued.get(0).getTopic());
    JSONObject arrival = new JSONObject(new String(queued.get(0).getPayload(), StandardCharsets.UTF_8));
    assertEquals(2, arrival.getLong("account_id"));
    // The record keeps milliseconds and the payload keeps seconds; for example, 12345000 in the
    // record is 12345 in the payload.
    assertEquals(latest(device, 2).getDateArrived() / 1000, arrival.getLong("date_arrived"));
    assertTrue(arrival.isNull("date_left"));

    // Back after the client's first retry (1 s after the loss), so the test subscriber is there before the next
    // (3 s), which the test brings forward as Paho's timer would.
    Thread.sleep(Math.max(0, lost + 1500 - System.currentTimeMillis()));
    Broker.start();
    List<String> received = new CopyOnWriteArrayList<>();
    // A second Paho client acts as the backend; the null persistence argument means Paho keeps no
    // persistence for it.
    org.eclipse.paho.client.mqttv3.MqttClient backend = new org.eclipse.paho.client.mqttv3.MqttClient("ssl://localhost:8883", "main-screen-backend", null);
    MqttConnectOptions options = new MqttConnectOptions();
    // It reuses the app client's socket factory, so its TLS handshake with the test broker
    // succeeds the same way the app's does.
    options.setSocketFactory(mqtt.buildSocketFactory());
    backend.connect(options);
    backend.subscribe("tt/58/arrival", (topic, message) -> received.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
    try {
      // Forces the retry now instead of waiting for the timer; the exception is ignored because a
      // reconnect may already be in progress.
      mqtt.client.reconnect();
    } catch (MqttException alreadyReconnecting) {
    }
    // Both conditions are needed: the backend has the message and the local queue has been emptied
    // after delivery.
    until(() -> received.size() == 1 && Seed.off(queue::getAll).isEmpty());
    // Both sides are reparsed and re-serialised, so the comparison does not depend on key order or
    // spacing in the received text.
    assertEquals(arrival.toString(), new JSONObject(received.get(0)).toString());
    backend.disconnect();
  }

  private static void until(Callable<Boolean> condition) throws Exception {
    // Polls every 100 ms of real sleep for up to 20 s. Unlike Seed.await it does not advance the
    // device's clock, so it suits conditions driven by network threads.
    for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(100)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
    }
  }

  @Test
  public void aCardRegistrationReplyShowsTheSuccessOrTheErrorScene() throws Exception {
    Device device = Seed.device(7);
    device.start();
    DbCallback callback = EdlusApplication.getMqttConnection(device.app).callback;
    // Replies go straight into the app's DbCallback on host 7's reply topic. Status 1 yields the
    // success scene and status 3 yields the error scene, which replaces it.
    callback.messageArrived("tt/7/card/reply", new MqttMessage("S-1001;1,S-1001,1".getBytes(StandardCharsets.UTF_8)));
    assertFalse(Seed.await(device, "Registered").contains("could not be registered"));
    callback.messageArrived("tt/7/card/reply", new MqttMessage("S-1001;3,S-1001,1".getBytes(StandardCharsets.UTF_8)));
    assertFalse(Seed.await(device, "The card could not be registered").contains("Registered"));
  }

  @Test
  public void nfcOffShowsTheCardThatOpensWirelessSettings() throws Exception {
    Device device = Seed.device(7);
    MainActivity activity = (MainActivity) device.start();
    assertFalse(device.screen().contains("NFC is turned off"));
    device.perform("nfc off");
    assertTrue(device.screen().contains("NFC is turned off"));
    ((ViewGroup) activity.binding.secondCard.getChildAt(0)).getChildAt(1).performClick();
    // Robolectric records the started intent instead of launching it, so its action can be
    // checked.
    assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    device.perform("nfc on");
    assertFalse(device.screen().contains("NFC is turned off"));
  }

  @Test
  public void withoutLocationPermissionScansWaitAndTheCardOpensAppSettings() throws Exception {
    Device device = Seed.device(7);
    // Permissions are denied before the activity starts, so its first scan triggers the permission
    // request.
    shadowOf(device.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    MainActivity activity = (MainActivity) device.start();
    device.perform("scan 1001");
    // With no permission the scan is held back, and the reader state stays unset.
    assertNull(activity.viewModel.readerState.getValue());
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    // The denial is sent back with the request's own code, so the activity matches it to its
    // request.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
    device.settle();
    assertTrue(device.screen().contains("needs the location permission"));
    ((ViewGroup) activity.binding.thirdCard.getChildAt(0)).getChildAt(1).performClick();
    Intent settings = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    // The settings page is opened for the app's own package.
    assertEquals("package:lv.inpass.edlusapp", settings.getDataString());
  }

  @Test
  public void aTagThatLaunchesTheScreenIsRecorded() throws Exception {
    Device device = Seed.device(7);
    // Card 50000 has the top bit of its first byte set: the id is read unsigned.
    device.stack.add(Robolectric.buildActivity(MainActivity.class, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
        .putExtra(NfcAdapter.EXTRA_ID, new byte[] {(byte) 0xC3, 0x50})).setup());
    assertTrue(Seed.await(device, "Arrival registered").contains("Anna Ozola"));
  }

  @Test
  public void locationStatusTellsInsideOrOutsideTheArea() throws Exception {
    Device device = Seed.device(7);
    // GeoJSON rings list longitude before latitude. The outer ring spans 24–25 by 56–57, and the
    // second ring cuts a hole from 24.4 to 24.6 and from 56.4 to 56.6.
    EdlusApplication.getSettingsStorage(device.app).put("geojson", "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\","
        + "\"properties\":{},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[24,56],[25,56],[25,57],[24,57],[24,56]],"
        + "[[24.4,56.4],[24.6,56.4],[24.6,56.6],[24.4,56.6],[24.4,56.4]]]}}]}");
    device.start();
    // Latitude comes first here: 56.2, 24.2 lies inside the outer ring and outside the hole.
    device.perform("location 56.2 24.2");
    Seed.await(device, "Inside the work area");
    // In the hole: updates are 10 s apart, but a scan takes the last location along (ArrivalHandler).
    device.perform("location 56.5 24.5");
    // The scan sends the new location along without waiting the 10 s for the next update, so the
    // point in the hole is assessed at once.
    device.perform("scan 1001");
    Seed.await(device, "Outside the work area");
  }
}
