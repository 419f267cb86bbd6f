package semaphore;

import I0.u_2;
import I0.w_2;

import java.util.concurrent.atomic.AtomicReferenceArray;

// A queue segment based on cells in an array
public final class SemaphoreSegment extends u_2<SemaphoreSegment> {
    /**
     * One slot per cell, sized by the configured segment size so that f() matches the array
     * length.
     */
    public final AtomicReferenceArray cells = new AtomicReferenceArray<>(SemaphoreConfig.segmentSize);

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }

    // Number of cells in this segment
    @Override
    public final int f() {
        // Must stay equal to the length of cells, or index arithmetic elsewhere goes out of
        // bounds.
        return SemaphoreConfig.segmentSize;
    }

    // Marks the cell as cancelled
    @Override
    public final void g(int index, m0.f_2 context) {
        // Writing the cancelled token before h() keeps the cell marked cancelled by the time the
        // segment reacts to it.
        w_2 cancelled = SemaphoreConfig.cancelledToken;
        this.cells.set(index, cancelled);
        h();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + this.f + ", hashCode=" + this.hashCode() + ']';
    }
}
