/*
 * Drives the card registration screen end to end on a Robolectric device, with a local MQTT broker
 * and a test client standing in as the backend on the request topic. The shared setup inserts
 * account 5 and opens the screen through the menu and a fingerprint. It taps the account and scans
 * card 4242, then checks that one request reached the backend. Each test then settles the dialog
 * by pushing a reply straight into the view model's MQTT callback, or by letting the reply
 * countdown run out.
 */
package lv.inpass.edlusapp.ui.cardregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.cardregistration.CardRegistrationViewModel;
import app.reactive.observers.BlockingObserver;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import lv.inpass.edlusapp.Broker;
import lv.inpass.edlusapp.EdlusApplication;
import lv.inpass.edlusapp.Fixtures;
import lv.inpass.edlusapp.data.EdlusDatabase;
import lv.inpass.edlusapp.domain.EdlusAccount;
import lv.inpass.edlusapp.launcher.Device;
import lv.inpass.edlusapp.shadows.ShadowFusedLocationProviderClient;
import lv.inpass.edlusapp.ui.main.MainActivity;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import schedulers.SchedulerFactory;

/** Card registration: a request goes out for the tapped account; the reply or its absence decides the dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFusedLocationProviderClient.class)
public class CardRegistrationActivityTest {

  /**
   * Filled on Paho's callback thread and read by the test with a timed poll; add throws if more
   * than four requests arrive unread.
   */
  private final BlockingQueue<String> requests = new ArrayBlockingQueue<>(4);
  private MqttClient backend;
  private Device device;
  private CardRegistrationViewModel model;

  @Before
  public void scanCardForAccount() throws Exception {
    // The database is emptied before the broker and the clients start, so only the account
    // inserted below can appear in the list.
    Fixtures.freshDatabase();
    Broker.start();
    backend = new MqttClient("ssl://localhost:8883", "backend-test", new MemoryPersistence());
    backend.connect(new MqttConnectOptions());
    // QoS 1 subscription on host 77's request topic; each payload is queued as a UTF-8-decoded
    // string for the poll below.
    backend.subscribe("tt/77/card/register", 1, (topic, message) -> requests.add(new String(message.getPayload())));

    device = new Device();
    // Registers the app as host 77, which is the number in both the request topic and the reply
    // topic.
    Fixtures.register(device.app, 77);
    EdlusAccount account = new EdlusAccount();
    account.setId(5);
    account.setName("Anna Liepa");
    account.setEnabled(true);
    BlockingObserver<Object> inserted = new BlockingObserver<>(1);
    EdlusDatabase.getInstance(device.app).getAccountDao().insertAll(Collections.singletonList(account))
        .withScheduler(SchedulerFactory.IO).subscribe(inserted);
    // Blocks until the insert has run on the IO scheduler, so the list already holds the account
    // when the screen first loads.
    inserted.blockingGet();

    device.start();
    device.perform("menu Register card");
    device.perform("fingerprint");
    CardRegistrationActivity screen = (CardRegistrationActivity) device.front();
    model = screen.viewModel;
    waitFor("Anna Liepa");
    // The account is tapped only once the view model's own client reports connected, so the scan
    // that follows has a connection to publish on.
    waitUntil(() -> model.api.client.isConnected());
    device.perform("tap Anna Liepa");
    assertTrue(device.screen().contains("Reading the card"));
    device.perform("scan 4242");
    // poll returns null after 10 s with nothing queued, which fails the equality; the payload is
    // the scanned card followed by the account id set above.
    assertEquals("4242,5", requests.poll(10, TimeUnit.SECONDS));
    assertTrue(device.screen().contains("Synchronising the database"));
  }

  @After
  public void close() throws Exception {
    // Both the backend client and the app's connection are shut down, so no client opened here
    // stays connected after the test.
    backend.disconnect();
    backend.close();
    ((EdlusApplication) device.app).disconnectMqtt();
  }

  private void reply(String payload) throws Exception {
    // Calls the callback directly on the test thread rather than publishing through the broker.
    // The topic carries the same host number, 77, that setup registered.
    model.api.callback.messageArrived("tt/77/card/reply", new MqttMessage(payload.getBytes()));
  }

  @Test
  public void acceptedReplyShowsActivationAndClosesTheScreen() throws Exception {
    // Status 1 in the reply leads to the success dialog; 100 uses status 3 for the refusal path.
    reply("4242;1,4242,5");
    waitFor("Card registered");
    assertTrue(device.screen().contains("Anna Liepa\n4242"));
    assertFalse(device.screen().contains("Synchronising"));
    device.perform("tap OK");
    assertTrue(device.front() instanceof MainActivity);
  }

  @Test
  public void refusedReplyShowsItsStatusAndKeepsTheScreen() throws Exception {
    reply("4242;3,4242,5");
    waitFor("The card is already active.");
    device.perform("tap OK");
    assertTrue(device.front() instanceof CardRegistrationActivity);
  }

  @Test
  public void noReplyBeforeTheCountdownEndsCancelsTheRequest() throws Exception {
    // The countdown is measured from startTime; moving it back lets the next one-second tick end it.
    model.startTime -= CardRegistrationViewModel.REPLY_TIMEOUT * 1000L;
    waitFor("Unknown card status.");
    assertFalse(device.screen().contains("Synchronising"));
    // After the timeout the countdown LiveData rests at zero rather than going negative.
    assertEquals(Integer.valueOf(0), model.countdown.getValue());
  }

  private void waitFor(String text) throws Exception {
    // Matches any substring of the rendered screen, so a longer line that contains the text also
    // satisfies it.
    waitUntil(() -> device.screen().contains(text));
  }

  private void waitUntil(java.util.function.BooleanSupplier condition) throws Exception {
    long deadline = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean()) {
      // The deadline is wall-clock time, while each pass advances the device by 0.1 s. On timeout
      // the message carries the whole screen, to show what was displayed instead.
      assertTrue("timed out; screen:\n" + device.screen(), System.currentTimeMillis() < deadline);
      device.perform("wait 0.1");
    }
  }
}
