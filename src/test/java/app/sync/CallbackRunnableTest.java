/*
 * Checks how a card registration reply, handled by CallbackRunnable kind 0 on its own thread,
 * reaches DbCallback.cardResult. Malformed payloads leave the result unset. A well-formed payload
 * yields a response with the status number, the serial and the stored account with the given id.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import lv.inpass.edlusapp.EdlusApplication;
import lv.inpass.edlusapp.Fixtures;
import lv.inpass.edlusapp.data.EdlusDatabase;
import lv.inpass.edlusapp.domain.CardRegistrationResponse;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CallbackRunnableTest {

  private final Application app = ApplicationProvider.getApplicationContext();

  @Before
  public void setUp() throws Exception {
    Fixtures.freshDatabase();
    Fixtures.register(app, 7);
  }

  /** Runs kind 0 off the main thread, as DbCallback's executor does, then delivers what it posted. */
  private static void reply(DbCallback callback, String payload) throws InterruptedException {
    // The runnable posts its result to the main looper, so the thread is joined and the looper
    // idled before the result is read.
    Thread thread = new Thread(new CallbackRunnable(0, callback, new MqttMessage(payload.getBytes())));
    thread.start();
    thread.join();
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void cardReplyIsParsedOrDropped() throws Exception {
    // Account 42 named Ann is inserted with plain SQL so the reply's account id resolves to it.
    EdlusDatabase.getInstance(app).getOpenHelper().getWritableDatabase()
        .execSQL("INSERT INTO edlus_account VALUES (42,1,'Ann',NULL,1)");
    DbCallback callback = EdlusApplication.getMqttConnection(app).callback;
    // Compared with the good payload X;2,ABC,42, each bad one lacks something: the part before the
    // semicolon, the account id, a numeric status, or a numeric account id.
    for (String bad : new String[] {"1,ABC,42", "X;1,ABC", "X;one,ABC,42", "X;1,ABC,4x"}) {
      reply(callback, bad);
      assertNull(bad, callback.cardResult.getValue());
    }
    // This payload gives status 2, serial ABC and account 42, which is looked up as Ann.
    reply(callback, "X;2,ABC,42");
    CardRegistrationResponse response = callback.cardResult.getValue().getContentIfNotHandled();
    assertEquals(2, response.getStatus().status);
    assertEquals("ABC", response.getSerial());
    assertEquals("Ann", response.getAccount().getName());
  }
}
