/*
 * Seeds the device with three arrival records: account 1 open since 8:30, account 2 open since
 * 8:31, and account 3 closed an hour after arriving. The test opens the Active accounts screen and
 * expects only the open records, each with its arrival time. Searching narrows the list, clearing
 * the search restores it, and going up leaves the screen.
 */
package lv.inpass.edlusapp.ui.accounts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDateTime;
import java.time.ZoneId;

import lv.inpass.edlusapp.launcher.Device;
import lv.inpass.edlusapp.shadows.ShadowFusedLocationProviderClient;
import lv.inpass.edlusapp.ui.Seed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFusedLocationProviderClient.class)
public class ActiveAccountsActivityTest {

  @Test
  public void listsWhoIsInAndTheSearchNarrowsIt() throws Exception {
    Device device = Seed.device(7);
    // The time is built in the system zone, so the screen shows 8:30 whatever zone the test runs
    // in.
    long arrived = LocalDateTime.of(2024, 3, 5, 8, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    Seed.record(device.app, 1, arrived, null);
    // Adding 60000 ms puts account 2's arrival one minute later, at 8:31.
    Seed.record(device.app, 2, arrived + 60000, null);
    // This record has a leave time, so account 3 must not be listed.
    Seed.record(device.app, 3, arrived, arrived + 3600000);
    device.start();
    device.perform("menu Active accounts");
    assertTrue(device.front() instanceof ActiveAccountsActivity);
    String screen = Seed.await(device, "Anna Ozola");
    assertTrue(screen, screen.contains("Janis Berzins\nMarch 5, 2024, 8:30") && !screen.contains("Peteris"));

    // The lowercase query still matches account 2's capitalised name.
    device.perform("type search anna");
    screen = Seed.await(device, "Anna Ozola\nMarch 5, 2024, 8:31");
    assertFalse(screen, screen.contains("Janis"));
    // An empty search brings the full list back.
    device.perform("type search ");
    Seed.await(device, "Janis Berzins");
    device.perform("up");
    assertFalse(device.front() instanceof ActiveAccountsActivity);
  }
}
