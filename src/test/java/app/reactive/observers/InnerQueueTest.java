/*
 * Checks InnerQueue as a queue of at most one value. requestFusion answers 2, and a value counts
 * as ready only once the state is set to 16, after which poll hands it out exactly once. Both
 * clear and dispose drop a ready value, and offer is unsupported.
 */
package app.reactive.observers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class InnerQueueTest {

  @Test
  public void handsOutAReadyValueOnceUnlessClearedOrDisposed() {
    InnerQueue<String> queue = new InnerQueue<>(null);
    assertEquals(2, queue.requestFusion());
    assertTrue(queue.isEmpty());
    assertNull(queue.poll());
    queue.value = "v";
    queue.lazySet(16);
    assertFalse(queue.isEmpty());
    assertEquals("v", queue.poll());
    assertTrue(queue.isEmpty());
    assertNull(queue.poll());
    queue.value = "w";
    queue.lazySet(16);
    queue.clear();
    assertNull(queue.poll());
    queue.value = "x";
    queue.lazySet(16);
    queue.dispose();
    assertTrue(queue.isEmpty());
    assertNull(queue.poll());
    try {
      queue.offer("y");
      fail();
    } catch (UnsupportedOperationException expected) {
    }
  }
}
