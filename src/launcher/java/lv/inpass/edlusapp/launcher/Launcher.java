package lv.inpass.edlusapp.launcher;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import lv.inpass.edlusapp.shadows.ShadowFusedLocationProviderClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's host under Robolectric: starts the app, then reads one user action a line from the
 * file named by -Dactions (standard input without it) and prints the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFusedLocationProviderClient.class, qualifiers = "w400dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

  /**
   * Run as a test so the Robolectric runner provides Android. This single test is the whole
   * session.
   */
  @Test
  public void run() throws Exception {
    String file = System.getProperty("actions");
    BufferedReader in = new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in));
    Device device = new Device();
    device.start();
    System.out.print(device.screen());
    // Ends when input runs out or no activity is left.
    for (String line; device.front() != null && (line = in.readLine()) != null; ) {
      if (line.isBlank() || line.startsWith("#")) {
        continue;
      }
      System.out.println("> " + line);
      try {
        device.perform(line);
      } catch (IllegalArgumentException e) {
        System.out.println("(" + e.getMessage() + ")");
      }
      System.out.print(device.screen());
    }
  }
}
