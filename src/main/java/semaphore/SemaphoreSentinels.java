package semaphore;

import I0.w_2;

/**
 * Holds shared sentinel values compared by identity rather than by name.
 */
public final class SemaphoreSentinels {
    // Marker for the absence of an owner
    public final static w_2 noOwner = new w_2("NO_OWNER", 0);
}
