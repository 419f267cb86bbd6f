/*
 * Checks that BlockingObserver.blockingGet waits for a value from another thread and returns null
 * after onComplete. It rethrows runtime exceptions and errors as they are, and wraps checked
 * exceptions with the original as cause. An interrupted wait fails with a RuntimeException caused
 * by InterruptedException and disposes the upstream. A later onSubscribe is then disposed at once.
 */
package app.reactive.observers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BlockingObserverTest {

  /**
   * The error is delivered before blockingGet, so the call returns or throws at once instead of
   * blocking.
   */
  private static Throwable thrownBy(Throwable error) {
    BlockingObserver<String> observer = new BlockingObserver<>(1);
    observer.onError(error);
    try {
      observer.blockingGet();
    } catch (Throwable e) {
      return e;
    }
    throw new AssertionError("nothing thrown");
  }

  @Test
  public void waitsForTheValueOrRethrowsTheError() throws Exception {
    BlockingObserver<String> observer = new BlockingObserver<>(1);
    Thread producer = new Thread(() -> observer.onSuccess("value"));
    producer.start();
    assertEquals("value", observer.blockingGet());
    BlockingObserver<String> completed = new BlockingObserver<>(1);
    completed.onComplete();
    assertNull(completed.blockingGet());
    IllegalStateException unchecked = new IllegalStateException();
    assertSame(unchecked, thrownBy(unchecked));
    Exception checked = new Exception();
    assertSame(checked, thrownBy(checked).getCause());
    Error fatal = new Error();
    assertSame(fatal, thrownBy(fatal));
  }

  @Test
  public void interruptedWaitDisposesUpstream() {
    int[] disposed = new int[2];
    BlockingObserver<String> observer = new BlockingObserver<>(1);
    observer.onSubscribe(() -> disposed[0]++);
    // The interrupt flag is set before the wait, so blockingGet fails at once instead of blocking
    // forever with no producer.
    Thread.currentThread().interrupt();
    try {
      observer.blockingGet();
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getCause() instanceof InterruptedException);
    }
    observer.onSubscribe(() -> disposed[1]++);
    assertEquals(1, disposed[0]);
    assertEquals(1, disposed[1]);
  }
}
