/*
 * Starts a Device without first storing any registration. The test expects the first activity to
 * be RegistrationActivity and its screen text to include "Register". The location client is
 * replaced by ShadowFusedLocationProviderClient.
 */
package lv.inpass.edlusapp;

import static org.junit.Assert.assertTrue;

import lv.inpass.edlusapp.launcher.Device;
import lv.inpass.edlusapp.shadows.ShadowFusedLocationProviderClient;
import lv.inpass.edlusapp.ui.registration.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFusedLocationProviderClient.class)
public class StartTest {

  @Test
  public void freshDeviceOpensRegistration() {
    // No call to Fixtures.register comes first, so the device starts with no stored host settings.
    Device device = new Device();
    assertTrue(device.start() instanceof RegistrationActivity);
    assertTrue(device.screen().contains("Register"));
  }
}
