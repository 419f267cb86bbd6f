package semaphore;

import I0.a_2;
import I0.w_2;

// Semaphore configuration and common constants
public final class SemaphoreConfig {
    /**
     * Tunable through a system property; defaults to 100 when the property is unset.
     */
    public final static int maxSpinCycles = a_2.j("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 0, 0, 12);
    /**
     * Cell states are distinct sentinel objects, so code must compare them by reference.
     */
    public final static w_2 permitToken = new w_2("PERMIT", 0);
    public final static w_2 takenToken = new w_2("TAKEN", 0);
    public final static w_2 brokenToken = new w_2("BROKEN", 0);
    public final static w_2 cancelledToken = new w_2("CANCELLED", 0);
    /**
     * Cells per segment, also read from a system property; defaults to 16.
     */
    public final static int segmentSize = a_2.j("kotlinx.coroutines.semaphore.segmentSize", 16, 0, 0, 12);
}
