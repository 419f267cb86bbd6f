/*
 * Seeds account 1 as on site since 5 March 08:30, and account 2 as having come and gone on 4
 * March. The test scans cards on the Card lookup screen. Card 1001 opens a data dialog showing "On
 * site" and a "-" leave time, backed by a DialogCardDataBinding. Card 50000 shows "Not on site"
 * with both times, and still only one dialog is open. The unregistered card 99999 gets the
 * not-registered message instead of card data.
 */
package lv.inpass.edlusapp.ui.cardcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.databinding.DataBindingUtil;

import app.databinding.CardDataBinding;
import app.databinding.DialogCardDataBinding;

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
public class CardCheckActivityTest {

  /**
   * Returns the local epoch ms for 30 minutes past the given hour on that day of March 2024.
   */
  private static long at(int day, int hour) {
    return LocalDateTime.of(2024, 3, day, hour, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
  }

  @Test
  public void scannedCardsShowTheirDataOrTheUnknownCardDialog() throws Exception {
    Device device = Seed.device(7);
    Seed.record(device.app, 1, at(5, 8), null);
    Seed.record(device.app, 2, at(4, 7), at(4, 16));
    device.start();
    device.perform("menu Card lookup");
    assertTrue(device.front() instanceof CardCheckActivity);

    device.perform("scan 1001");
    String screen = Seed.await(device, "05. Mar. 2024, 08:30");
    assertTrue(screen, screen.contains("Card data\nOn site\nAccount\nJanis Berzins") && screen.contains("Buvnieks SIA") && screen.contains("S-1001")
        && screen.contains("05. Mar. 2024, 08:30\nLeft\n-\n"));
    // The binding is found through the "On site" view, and the cast shows it is the dialog's
    // binding, with that view as its activeStatus.
    CardDataBinding first = DataBindingUtil.findBinding(device.find("On site"));
    assertSame(((DialogCardDataBinding) first).activeStatus, device.find("On site"));

    device.perform("scan 50000");
    screen = Seed.await(device, "04. Mar. 2024, 16:30");
    assertTrue(screen, screen.contains("Card data\nNot on site\nAccount\nAnna Ozola")
        && screen.contains("04. Mar. 2024, 07:30\nLeft\n04. Mar. 2024, 16:30"));
    // The second scan leaves a single dialog, not a second one stacked on the first.
    assertEquals(1, device.dialogs().size());
    // The dismissed dialog's binding no longer follows the card in front.
    assertEquals("Janis Berzins", first.account.getName());

    // No card has id 99999, so this scan gets the not-registered message.
    device.perform("scan 99999");
    screen = Seed.await(device, "This card is not registered.");
    assertFalse(screen, screen.contains("Card data"));
    device.perform("up");
    assertFalse(device.front() instanceof CardCheckActivity);
  }
}
