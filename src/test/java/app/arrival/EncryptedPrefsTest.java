/*
 * Checks that EncryptedPrefs keeps neither key names nor values in plain text in its preferences
 * file, yet get and the typed getters return the plain values. A second instance on the same
 * application reads the same entries. Putting null deletes the entry, and the language goes to a
 * separate preferences file in plain text.
 */
package app.arrival;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.QueuedWork;
import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPrefsTest {

  @Test
  public void storesHashedKeysAndEncryptedValues() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    EncryptedPrefs prefs = new EncryptedPrefs(app);
    prefs.put("host_key", "secret-key-42");
    prefs.put("host_location_name", "Riga site");
    prefs.put("portal_session", "sess-1");
    prefs.put("geojson", "{\"type\":\"Polygon\"}");
    assertEquals("secret-key-42", prefs.get("host_key"));
    assertEquals("secret-key-42", prefs.getRegistrationKey());
    assertEquals("Riga site", prefs.getCompanyName());
    assertEquals("sess-1", prefs.getSessionId());
    assertEquals("{\"type\":\"Polygon\"}", prefs.getGeoJson());
    // A key that was never put reads back as null instead of failing.
    assertNull(prefs.get("host_id"));
    // a second store on the same file reads the values back
    assertEquals("Riga site", new EncryptedPrefs(app).get("host_location_name"));

    // SharedPreferences writes reach disk asynchronously, so the test waits for queued work before
    // it reads the XML file, or the file could still be stale.
    QueuedWork.waitToFinish();
    String file = new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/edlus_settings.xml").toPath()));
    for (String plain : new String[] {"host_key", "secret-key-42", "host_location_name", "Riga site", "sess-1", "Polygon"}) {
      assertFalse(plain, file.contains(plain));
    }
    // The only trace of the key is its hashed form, which hashKey must produce the same way each
    // time for lookups to work.
    assertTrue(file.contains(prefs.hashKey("host_key")));

    // null removes the entry
    prefs.put("host_key", null);
    assertNull(prefs.get("host_key"));
    // The hashed key must be gone from the underlying preferences too, not just read back as null.
    assertFalse(prefs.preferences.contains(prefs.hashKey("host_key")));

    // the language is plain, where attachBaseContext reads it
    prefs.setLanguage("lv");
    assertEquals("lv", app.getSharedPreferences("eeMiak9x", Context.MODE_PRIVATE).getString("lang", null));
  }
}
