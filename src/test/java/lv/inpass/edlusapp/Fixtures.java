package lv.inpass.edlusapp;

import android.app.Application;

import java.lang.reflect.Field;

import lv.inpass.edlusapp.data.EdlusDatabase;

/** Shared test set-up: each test gets the database of its own application, and a registration. */
public final class Fixtures {

  /** Drops the process-wide database of an earlier test, so the next getInstance opens this one's. */
  public static void freshDatabase() throws Exception {
    // The singleton is reached by reflection, so this name must match EdlusDatabase's static
    // field.
    Field field = EdlusDatabase.class.getDeclaredField("instance");
    field.setAccessible(true);
    EdlusDatabase old = (EdlusDatabase) field.get(null);
    if (old != null) {
      // The old database is closed before it is dropped, so its connection does not outlive the
      // test that opened it.
      old.close();
    }
    field.set(null, null);
  }

  /** Stores a device registration as RegistrationActivity does. */
  public static void register(Application app, long hostId) {
    // Host id 7, for example, stores serial "TEST-7" and key "key-7".
    EdlusApplication.getSettingsStorage(app).put("host_id", String.valueOf(hostId));
    EdlusApplication.getSettingsStorage(app).put("host_serial", "TEST-" + hostId);
    EdlusApplication.getSettingsStorage(app).put("host_key", "key-" + hostId);
  }
}
