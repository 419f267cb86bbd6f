/*
 * Checks the semaphore configuration defaults and token names, and that a segment in the middle of
 * a three-segment list unlinks itself once its last cell is cancelled.
 */
package semaphore;

import static org.junit.Assert.*;

import kotlinx.coroutines.internal.Symbol;

import org.junit.Test;

public class SemaphoreSegmentTest {

  @Test
  public void configurationDefaultsAndDistinctTokens() {
    assertEquals(100, SemaphoreConfig.maxSpinCycles);
    assertEquals(16, SemaphoreConfig.segmentSize);
    StringBuilder names = new StringBuilder();
    // Each token's symbol field holds its name, so joining them with spaces shows the tokens are
    // distinct.
    for (Symbol s : new Symbol[] {SemaphoreConfig.permitToken, SemaphoreConfig.takenToken, SemaphoreConfig.brokenToken,
        SemaphoreConfig.cancelledToken, SemaphoreSentinels.noOwner}) {
      names.append(s.symbol).append(' ');
    }
    assertEquals("PERMIT TAKEN BROKEN CANCELLED NO_OWNER ", names.toString());
  }

  /** A middle segment leaves the list once every one of its cells is cancelled, not before. */
  @Test
  public void segmentRemovedWhenAllCellsCancelled() {
    SemaphoreSegment first = new SemaphoreSegment(0, null, 0);
    SemaphoreSegment middle = new SemaphoreSegment(1, first, 0);
    SemaphoreSegment last = new SemaphoreSegment(2, middle, 0);
    // Each segment was given its predecessor when it was built, so only the forward links are set
    // here.
    first.trySetNext(middle);
    middle.trySetNext(last);
    assertEquals(middle.cells.length(), middle.getNumberOfSlots());
    // All cells but the last are cancelled and each one is checked to hold the cancelled token.
    for (int i = 0; i < middle.getNumberOfSlots() - 1; i++) {
      middle.onCancellation(i, null, null);
      assertSame(SemaphoreConfig.cancelledToken, middle.cells.get(i));
    }
    assertFalse(middle.isRemoved());
    // Cancelling the last cell removes the segment, and its neighbours then point at each other.
    middle.onCancellation(middle.getNumberOfSlots() - 1, null, null);
    assertTrue(middle.isRemoved());
    assertSame(last, first.getNext());
    assertSame(first, last.getPrev());
    assertTrue(middle.toString().startsWith("SemaphoreSegment[id=1, hashCode="));
  }
}
