package semaphore;

import kotlinx.coroutines.internal.Symbol;

/**
 * Holds shared sentinel values compared by identity rather than by name.
 */
public final class SemaphoreSentinels {
    // Marker for the absence of an owner
    public final static Symbol noOwner = new Symbol("NO_OWNER");
}
