package semaphore;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.Segment;

import java.util.concurrent.atomic.AtomicReferenceArray;

// A queue segment based on cells in an array
public final class SemaphoreSegment extends Segment<SemaphoreSegment> {
    /**
     * One slot per cell, sized by the configured segment size so that getNumberOfSlots() matches
     * the array length.
     */
    public final AtomicReferenceArray cells = new AtomicReferenceArray<>(SemaphoreConfig.segmentSize);

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }

    // Number of cells in this segment
    @Override
    public final int getNumberOfSlots() {
        // Must stay equal to the length of cells, or index arithmetic elsewhere goes out of
        // bounds.
        return SemaphoreConfig.segmentSize;
    }

    // Marks the cell as cancelled
    @Override
    public final void onCancellation(int index, Throwable cause, CoroutineContext context) {
        // Writing the cancelled token before onSlotCleaned() keeps the cell marked cancelled by the
        // time the segment reacts to it.
        this.cells.set(index, SemaphoreConfig.cancelledToken);
        onSlotCleaned();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + this.hashCode() + ']';
    }
}
