/*
 * Tests the main screen's options menu on a device registered as host 7 over an empty database.
 * The menu covers the system info dialog with its stored settings and open-record count, and
 * portal pages that need a session and are opened in a web view. It also covers log off and the
 * biometric gate in front of card registration. Settings are written straight into the app's
 * settings storage, and the screen is polled by advancing device time.
 */
package lv.inpass.edlusapp.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import lv.inpass.edlusapp.EdlusApplication;
import lv.inpass.edlusapp.Fixtures;
import lv.inpass.edlusapp.R;
import lv.inpass.edlusapp.data.EdlusDatabase;
import lv.inpass.edlusapp.domain.EdlusAccountArrivalRecord;
import lv.inpass.edlusapp.launcher.Device;
import lv.inpass.edlusapp.shadows.ShadowFusedLocationProviderClient;
import lv.inpass.edlusapp.ui.cardregistration.CardRegistrationActivity;
import lv.inpass.edlusapp.ui.portaloverview.PortalOverviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFusedLocationProviderClient.class)
public class MainMenuTest {

  /**
   * Created anew for each test by JUnit, so no app state carries over between tests.
   */
  private final Device device = new Device();

  @Before
  public void setUp() throws Exception {
    Fixtures.freshDatabase();
    // Runs after the database is emptied, so the registration survives into the test.
    Fixtures.register(device.app, 7);
  }

  private void put(String key, String value) {
    EdlusApplication.getSettingsStorage(device.app).put(key, value);
  }

  private static EdlusAccountArrivalRecord record(long accountId, Long left) {
    EdlusAccountArrivalRecord record = new EdlusAccountArrivalRecord();
    record.setAccountId(accountId);
    record.setDateLeft(left);
    // The id is computed from the fields set above, so it must come after them.
    record.recalculateId();
    return record;
  }

  private void await(BooleanSupplier done) throws Exception {
    long deadline = System.currentTimeMillis() + 10_000;
    while (!done.getAsBoolean()) {
      assertTrue(device.screen(), System.currentTimeMillis() < deadline);
      device.perform("wait 0.1");
    }
  }

  @Test
  public void systemInfoShowsTheStoredValuesAndOpenRecordCount() throws Exception {
    put("host_location_name", "North gate");
    put("host_permit_number", "BA-123");
    EdlusDatabase db = EdlusDatabase.getInstance(device.app);
    // The insert's callable runs on a separate thread, and get blocks until it finishes,
    // rethrowing any failure from the insert.
    Executors.newSingleThreadExecutor().submit(() -> db.getArrivalRecordDao()
        .insertAll(List.of(record(1, null), record(2, null), record(3, 5L))).callable.call()).get();
    device.start();
    device.perform("menu System info");
    // Waits for the count, which is filled in after the dialog first appears.
    await(() -> device.screen().contains("2\nactive accounts\n"));
    String screen = device.screen();
    for (String value : new String[] {"TEST-7", "North gate", "BA-123", "2.4 (18)", "Registered\nYes\n"}) {
      assertTrue(screen, screen.contains(value));
    }

    device.perform("tap Cancel");
    assertTrue(device.dialogs().isEmpty());
    // Clearing these keys takes the dialog to its empty state: a dash for location and permit
    // number, and Registered No.
    put("host_location_name", null);
    put("host_permit_number", null);
    put("host_serial", null);
    put("host_key", null);
    device.perform("menu System info");
    screen = device.screen();
    assertTrue(screen, screen.contains("Device serial\nLocation\n-\nPermit number\n-\n"));
    assertTrue(screen, screen.contains("Registered\nNo\n"));
    // Only the newly opened dialog is showing, since the earlier one was closed with Cancel.
    assertEquals(1, device.dialogs().size());
  }

  @Test
  public void portalPagesNeedASessionAndLogOffFinishes() throws Exception {
    MainActivity main = (MainActivity) device.start();
    // With no portal session stored, both portal menu items are hidden.
    assertFalse(main.optionsMenu.findItem(R.id.action_web_work_schedule).isVisible());
    assertFalse(main.optionsMenu.findItem(R.id.action_web_new_arrival).isVisible());

    // A sync that brings a session shows the portal pages.
    put("portal_session", "S-1");
    // The session is re-read from settings, and settle lets the menu update before it is opened.
    main.viewModel.refreshSessionState();
    device.settle();
    device.perform("menu Work schedule");
    PortalOverviewActivity portal = (PortalOverviewActivity) device.front();
    String url = "https://portal.example/EDLUSApp/Timetracking";
    assertEquals(url, shadowOf((WebView) portal.findViewById(R.id.web_view)).getLastLoadedUrl());
    // The session is handed to the web view as a session-id cookie for the portal URL.
    assertTrue(CookieManager.getInstance().getCookie(url).contains("session-id=S-1"));
    assertEquals("Work schedule", ((Toolbar) portal.findViewById(R.id.toolbar)).getTitle());
    // Up navigation destroys the portal screen and returns to the same main activity instance.
    device.perform("up");
    assertTrue(portal.isDestroyed());
    assertEquals(main, device.front());

    device.perform("menu Log off");
    assertTrue(main.isFinishing());
    // Log off finishes the main screen and leaves no activity on the device stack.
    assertTrue(device.stack.isEmpty());
  }

  @Test
  public void biometricsStatusesAndPrompt() throws Exception {
    device.start();
    // The shadow controls what the platform biometric manager reports to the app.
    ShadowBiometricManager biometrics = Shadow.extract(device.app.getSystemService(BiometricManager.class));
    biometrics.setCanAuthenticate(false);
    device.perform("menu Register card");
    // When authentication is unavailable the menu item shows a message instead of the prompt.
    assertTrue(device.screen(), device.screen().contains("This device has no biometric hardware."));
    device.perform("back");

    biometrics.setCanAuthenticate(true);
    device.perform("menu Register card");
    assertTrue(device.screen(), device.screen().contains("Confirm your identity"));
    // A successful fingerprint is the only path shown that opens the registration screen.
    device.perform("fingerprint");
    assertTrue(device.front() instanceof CardRegistrationActivity);

    device.perform("back");
    // With no enrolled credential the screen asks for one to be set up and stays on the main
    // screen.
    biometrics.setAuthenticatorType(androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
    device.perform("menu Register card");
    assertTrue(device.screen(), device.screen().contains("No fingerprint, face or screen lock is set up"));
    assertFalse(device.front() instanceof CardRegistrationActivity);
  }
}
