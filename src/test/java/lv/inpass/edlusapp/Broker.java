/*
 * Runs one mosquitto process per JVM, using the configuration under target/tls with its output
 * sent to broker.out. start then polls localhost port 8883 until a connection succeeds, and stop
 * ends the process and clears it so a later start launches a new one.
 */
package lv.inpass.edlusapp;

import java.io.File;
import java.net.Socket;

/** Starts the local mosquitto of target/tls (made by stubs/tls.sh) for the tests that need it. */
public final class Broker {

  private static Process process;

  public static synchronized void start() throws Exception {
    // Only the first call launches the process; later calls only wait for the port.
    if (process == null) {
      process = new ProcessBuilder("mosquitto", "-c", new File("target/tls/mosquitto.conf").getAbsolutePath())
          .redirectErrorStream(true).redirectOutput(new File("target/tls/broker.out")).start();
      // The shutdown hook ends the broker if the JVM exits without calling stop.
      Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    }
    // Up to 100 attempts with 100 ms sleeps after each failure give the broker roughly 10 seconds
    // to listen.
    for (int i = 0; i < 100; i++) {
      try (Socket socket = new Socket("localhost", 8883)) {
        return;
      } catch (java.io.IOException e) {
        Thread.sleep(100);
      }
    }
    throw new IllegalStateException("mosquitto did not start");
  }

  public static synchronized void stop() throws Exception {
    if (process != null) {
      process.destroy();
      // Waiting for the process to exit before clearing the field means the next start never
      // overlaps a broker that is still running.
      process.waitFor();
      process = null;
    }
  }
}
