/*
 * Runs the device registration screen against a local HTTPS endpoint that accepts only the code
 * GOOD and records every request. A valid code stores the host id, serial and key encrypted and
 * opens the main screen, whose MQTT client uses those credentials. A blank, refused or unreachable
 * submission keeps the registration screen and stores nothing.
 */
package lv.inpass.edlusapp.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.arrival.EncryptedPrefs;
import app.sync.MqttClient;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import lv.inpass.edlusapp.EdlusApplication;
import lv.inpass.edlusapp.Fixtures;
import lv.inpass.edlusapp.launcher.Device;
import lv.inpass.edlusapp.shadows.ShadowFusedLocationProviderClient;
import lv.inpass.edlusapp.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFusedLocationProviderClient.class)
public class RegistrationActivityTest {

  /**
   * Written by the server's handler thread and read by the test thread, hence a copy-on-write
   * list.
   */
  private final List<String> requests = new CopyOnWriteArrayList<>();
  private HttpsServer server;
  private Device device;

  /** A registration endpoint on the registration_url that accepts the code GOOD only. */
  @Before
  public void setUp() throws Exception {
    Fixtures.freshDatabase();
    char[] password = "changeit".toCharArray();
    KeyStore store = KeyStore.getInstance("PKCS12");
    // The server certificate is loaded from a PKCS12 store under target/tls with the password
    // above.
    try (FileInputStream in = new FileInputStream("target/tls/server.p12")) {
      store.load(in, password);
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(store, password);
    SSLContext tls = SSLContext.getInstance("TLS");
    // Only key managers are given, because the server presents its certificate but does not check
    // client certificates.
    tls.init(keys.getKeyManagers(), null, null);
    // A backlog of 0 lets the JDK pick its default.
    server = HttpsServer.create(new InetSocketAddress("localhost", 8443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/register", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      requests.add(exchange.getRequestMethod() + " " + body);
      // The body must equal code=GOOD exactly, so the app has to send the trimmed code; anything
      // else returns two failure reasons.
      byte[] reply = (body.equals("code=GOOD")
          ? "{\"success\":true,\"failed\":null,\"host_id\":42,\"host_serial\":\"EDLUS-000042\",\"host_key\":\"k3y\"}"
          : "{\"success\":false,\"failed\":[\"code\",\"device\"]}").getBytes(StandardCharsets.UTF_8);
      // The length is sent in advance so the client can read the body in full before the exchange
      // is closed.
      exchange.sendResponseHeaders(200, reply.length);
      exchange.getResponseBody().write(reply);
      exchange.close();
    });
    server.start();
    device = new Device();
    // The database is fresh and no credentials are stored, so the device starts on the
    // registration screen.
    assertTrue(device.start() instanceof RegistrationActivity);
  }

  @After
  public void tearDown() {
    // A test that stops the server itself sets the field to null, so it is not stopped twice.
    if (server != null) {
      server.stop(0);
    }
  }

  private RegistrationActivity submit(String code) throws Exception {
    RegistrationActivity activity = (RegistrationActivity) device.front();
    activity.binding.inputField.setText(code);
    activity.binding.submitButton.performClick();
    return activity;
  }

  private void await(BooleanSupplier done) throws Exception {
    long deadline = System.currentTimeMillis() + 10_000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < deadline);
      device.perform("wait 0.1");
    }
  }

  @Test
  public void validCodeStoresTheCredentialsAndOpensTheMainScreen() throws Exception {
    // The padded input checks that the code is trimmed before it is posted.
    RegistrationActivity activity = submit(" GOOD ");
    // While the request is in flight the progress bar shows and the button is disabled.
    assertEquals(View.VISIBLE, activity.binding.progressBar.getVisibility());
    assertFalse(activity.binding.submitButton.isEnabled());
    await(() -> device.front() instanceof MainActivity);
    assertEquals(List.of("POST code=GOOD"), requests);
    assertTrue(activity.isDestroyed());

    EncryptedPrefs prefs = new EncryptedPrefs(device.app);
    assertEquals("42", prefs.get("host_id"));
    assertEquals("EDLUS-000042", prefs.get("host_serial"));
    assertEquals("k3y", prefs.get("host_key"));
    // The key is stored under a hashed name, and the stored value does not contain the key in
    // plain text.
    String stored = prefs.preferences.getString(prefs.hashKey("host_key"), null);
    assertFalse(stored.contains("k3y"));
    assertFalse(prefs.preferences.contains("host_key"));
    // The main screen's client is the one built with the new credentials.
    MqttClient mqtt = ((EdlusApplication) device.app).mqttConnection;
    // The MQTT user name is the host id and the password is the host key from the reply.
    assertEquals("42", mqtt.userName);
    assertEquals("k3y", mqtt.password);
  }

  @Test
  public void emptyRefusedAndUnreachableKeepTheRegistrationScreen() throws Exception {
    RegistrationActivity activity = submit("   ");
    // A blank code is rejected locally with an error on the field and no progress bar.
    assertEquals("Enter the registration code", activity.binding.inputLayout.getError().toString());
    assertEquals(View.GONE, activity.binding.progressBar.getVisibility());
    // Gives a request time to arrive, to show that none was sent.
    device.perform("wait 0.3");
    assertTrue(requests.isEmpty());

    submit("WRONG");
    // The field error from the blank attempt is cleared once a non-blank code is submitted.
    assertNull(activity.binding.inputLayout.getError());
    await(() -> !device.dialogs().isEmpty());
    // The failure reasons from the reply are joined into the dialog text.
    assertTrue(device.screen(), device.screen().contains("Registration refused: code, device"));
    assertEquals(View.GONE, activity.binding.progressBar.getVisibility());
    assertTrue(activity.binding.submitButton.isEnabled());
    device.perform("tap OK");

    // The server is stopped and the field nulled, so the next submission cannot connect and
    // tearDown skips it.
    server.stop(0);
    server = null;
    submit("GOOD");
    await(() -> !device.dialogs().isEmpty());
    assertTrue(device.screen(), device.screen().contains("The registration server could not be reached"));
    // Only the refused request reached the server, so the failed attempt added nothing.
    assertEquals(List.of("POST code=WRONG"), requests);
    assertTrue(device.front() instanceof RegistrationActivity);
    assertNull(new EncryptedPrefs(device.app).get("host_id"));
  }
}
