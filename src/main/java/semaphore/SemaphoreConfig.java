/*
 * Holds shared semaphore tuning values read from system properties, plus the symbols that mark the
 * state of a waiting cell.
 */
package semaphore;

import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.internal.SystemPropsKt;

// Semaphore configuration and common constants
public final class SemaphoreConfig {
    /**
     * Read from the system property, defaulting to 100, and required to lie between 1 and
     * Integer.MAX_VALUE.
     */
    public final static int maxSpinCycles = SystemPropsKt.systemProp("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 1, Integer.MAX_VALUE);
    public final static Symbol permitToken = new Symbol("PERMIT");
    public final static Symbol takenToken = new Symbol("TAKEN");
    public final static Symbol brokenToken = new Symbol("BROKEN");
    public final static Symbol cancelledToken = new Symbol("CANCELLED");
    /**
     * Defaults to 16; SemaphoreSegment uses this value both for its cell array length and for its
     * slot count.
     */
    public final static int segmentSize = SystemPropsKt.systemProp("kotlinx.coroutines.semaphore.segmentSize", 16, 1, Integer.MAX_VALUE);
}
