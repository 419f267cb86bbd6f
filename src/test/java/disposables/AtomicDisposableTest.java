/*
 * Checks that AtomicDisposable runs its wrapped Action or Runnable exactly once, however many
 * times dispose is called. It also checks how failures come out: a checked exception from an
 * Action arrives wrapped in a RuntimeException, while an unchecked one from a Runnable is rethrown
 * as is.
 */
package disposables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import functions.Action;
import org.junit.Test;

public class AtomicDisposableTest {

  @Test
  public void runsItsActionOrRunnableOnce() {
    int[] runs = new int[1];
    // Each instance gets a different first constructor argument: 0 for the Action and 1 for the
    // Runnable.
    AtomicDisposable<Action> action = new AtomicDisposable<>(0, () -> runs[0]++);
    assertFalse(action.isDisposed());
    action.dispose();
    action.dispose();
    assertTrue(action.isDisposed());
    AtomicDisposable<Runnable> runnable = new AtomicDisposable<>(1, () -> runs[0] += 10);
    runnable.dispose();
    runnable.dispose();
    // The total is 1 from the action's single run plus 10 from the runnable's single run; a second
    // run of either would change it.
    assertEquals(11, runs[0]);
  }

  @Test
  public void actionFailuresAreWrappedAndRunnableFailuresPassUnchanged() {
    Exception checked = new Exception("checked");
    AtomicDisposable<Action> action = new AtomicDisposable<>(0, () -> {
      throw checked;
    });
    try {
      action.dispose();
      fail();
    } catch (RuntimeException e) {
      assertSame(checked, e.getCause());
    }
    // The object counts as disposed even though its action threw.
    assertTrue(action.isDisposed());
    IllegalStateException unchecked = new IllegalStateException();
    try {
      new AtomicDisposable<Runnable>(1, () -> {
        throw unchecked;
      }).dispose();
      fail();
    } catch (IllegalStateException e) {
      assertSame(unchecked, e);
    }
  }
}
