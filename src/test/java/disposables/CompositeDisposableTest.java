/*
 * Exercises CompositeDisposable in both kinds, chosen by the constructor argument 0 or 1. Counted
 * items record how often they are disposed. Through these counts the tests show the rules: remove
 * disposes an item, delete drops it without disposing, and a second dispose does nothing. After
 * disposal, add disposes the incoming item and returns false. On dispose, one failure is rethrown
 * unchanged, while several are gathered into a CompositeException.
 */
package disposables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import exceptions.CompositeException;
import org.junit.Test;

public class CompositeDisposableTest {

  /** Counts its disposals; equal hash codes give long probe chains in the hash kind. */
  static final class Counted implements Disposable {
    /**
     * The hash code is set by the caller, so a test can make many items share one code.
     */
    final int hash;
    int count;

    Counted(int hash) {
      this.hash = hash;
    }

    @Override
    public void dispose() {
      count++;
    }

    @Override
    public int hashCode() {
      return hash;
    }
  }

  @Test
  public void bothKindsAddRemoveDeleteAndDispose() {
    for (int kind = 0; kind < 2; kind++) {
      CompositeDisposable set = new CompositeDisposable(kind);
      Counted a = new Counted(1), b = new Counted(2), c = new Counted(3), absent = new Counted(4);
      assertTrue(set.add(a) && set.add(b) && set.add(c));
      assertTrue(set.remove(a));
      // Removing an item twice, or one never added, returns false, and the line below shows it
      // does not dispose the absent item either.
      assertFalse(set.remove(a) || set.remove(absent));
      assertEquals(0, absent.count);
      assertTrue(set.delete(b));
      set.dispose();
      set.dispose();
      // The count is 1 for item a because remove disposed it; neither later dispose reached it
      // again.
      assertEquals("kind " + kind, 1, a.count);
      assertEquals(0, b.count);
      assertEquals(1, c.count);
      // Adding to a disposed set fails, but the item is disposed at once, as the count of 1 below
      // shows.
      assertFalse(set.add(absent));
      assertEquals(1, absent.count);
      // Once disposed, the set no longer holds c, so remove and delete both return false and c is
      // not disposed a second time.
      assertFalse(set.remove(c) || set.delete(c));
      assertEquals(1, c.count);
    }
  }

  @Test
  public void hashKindFindsEveryItemThroughGrowthAndRemovals() {
    CompositeDisposable set = new CompositeDisposable(0);
    Counted[] items = new Counted[200];
    for (int i = 0; i < items.length; i++) {
      // Dividing by 4 gives every hash code to four items, so the 200 items share 50 codes and
      // each lookup must get past colliding entries.
      items[i] = new Counted(i / 4);
      set.add(items[i]);
    }
    // Every even-indexed item is removed, and the odd ones must still be found afterwards among
    // the colliding entries.
    for (int i = 0; i < items.length; i += 2) {
      assertTrue("item " + i, set.remove(items[i]));
    }
    for (int i = 0; i < items.length; i += 2) {
      assertFalse(set.remove(items[i]));
    }
    set.dispose();
    for (int i = 0; i < items.length; i++) {
      // Even items were disposed by remove and odd ones by the set's dispose, so each count is
      // exactly 1.
      assertEquals("item " + i, 1, items[i].count);
    }
  }

  @Test
  public void disposeReachesEveryItemAndRethrowsTheirErrors() {
    for (int kind = 0; kind < 2; kind++) {
      IllegalStateException one = new IllegalStateException("one");
      Counted ok = new Counted(1);
      CompositeDisposable set = new CompositeDisposable(kind);
      set.add(() -> {
        throw one;
      });
      set.add(ok);
      try {
        set.dispose();
        fail();
      } catch (IllegalStateException e) {
        assertSame(one, e);
      }
      // The first item's exception does not stop the set from disposing the item added after it.
      assertEquals(1, ok.count);
      set = new CompositeDisposable(kind);
      set.add(() -> {
        throw one;
      });
      set.add(() -> {
        throw new IllegalArgumentException();
      });
      try {
        set.dispose();
        fail();
      } catch (CompositeException e) {
        // With two failing items, both exceptions are collected into one CompositeException
        // instead of either being rethrown alone.
        assertEquals(2, e.exceptions.size());
      }
    }
  }
}
