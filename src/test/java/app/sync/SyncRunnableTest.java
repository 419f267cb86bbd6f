package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import lv.inpass.edlusapp.EdlusApplication;
import lv.inpass.edlusapp.Fixtures;
import lv.inpass.edlusapp.data.EdlusDatabase;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SyncRunnableTest {

  private final Context app = ApplicationProvider.getApplicationContext();

  /** The rows of a query, columns joined with ':'. */
  static List<String> rows(Context app, String query) {
    List<String> out = new ArrayList<>();
    try (Cursor c = EdlusDatabase.getInstance(app).getOpenHelper().getWritableDatabase().query(query)) {
      while (c.moveToNext()) {
        // String.valueOf turns a NULL first column into "null". new StringBuilder would throw on a
        // null String.
        StringBuilder row = new StringBuilder(String.valueOf(c.getString(0)));
        for (int i = 1; i < c.getColumnCount(); i++) {
          row.append(':').append(c.getString(i));
        }
        out.add(row.toString());
      }
    }
    return out;
  }

  static void until(BooleanSupplier done) throws InterruptedException {
    // Polls every 20 ms for up to 20 seconds, idling the main looper each time so posted work can
    // finish.
    for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean(); Thread.sleep(20)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      ShadowLooper.idleMainLooper();
    }
  }

  @Before
  public void setUp() throws Exception {
    Fixtures.freshDatabase();
    Fixtures.register((android.app.Application) app, 7);
  }

  @Test
  public void liveRecordsMergeWithTheLocalOpenOnes() throws Exception {
    // Local open records of accounts 1 to 5; account 3's was stored under another id than the hash.
    EdlusDatabase.getInstance(app).getOpenHelper().getWritableDatabase().execSQL(
        "INSERT INTO edlus_account_arrival_record VALUES (101,1,1699999900000,NULL),"
            + "(102,2,1700000000000,NULL),(103,3,1700000000000,NULL),(104,4,1700000000000,NULL),"
            + "(105,5,1700000000000,NULL)");
    // Each live row is [flag, account, arrived, left], with times in seconds. [0,4] removes
    // account 4's open record. Times are stored in milliseconds, so 1700000000 becomes
    // 1700000000000.
    String live = "{'Live':[[1,1,1700000000,null],[1,2,1699999900,1699999950],[1,3,1700000000,1700000060],"
        + "[0,4],[1,4,1699999900,null]]}";
    // Called directly, so the sync runs without a broker.
    EdlusApplication.getMqttConnection(app).callback.messageArrived("tt/7/db/sync",
        new MqttMessage(("s9;" + live.replace('\'', '"')).getBytes()));

    // Offline, the acknowledgement waits in the queue once the writes are done.
    until(() -> rows(app, "SELECT topic, CAST(payload AS TEXT) FROM edlus_mqtt_messages")
        .equals(Arrays.asList("tt/7/sys/ack:s9")));
    // Comparisons use the millisecond values. Account 2's live 1699999900000 is older than the
    // local 1700000000000, so the live one is dropped. Account 3's equal arrival times do not
    // merge, so two rows remain.
    assertEquals(Arrays.asList(
            "1:1700000000000:null",   // newer live record replaced the local one
            "2:1700000000000:null",   // older live record dropped
            "3:1700000000000:null", "3:1700000000000:1700000060000",   // equal times: both kept
            "4:1699999900000:null",   // removal: the local one goes, even an older live one comes in
            "5:1700000000000:null"),
        rows(app, "SELECT accountId, dateArrived, dateLeft FROM edlus_account_arrival_record"
            + " ORDER BY accountId, dateLeft"));
  }
}
