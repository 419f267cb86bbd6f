/*
 * Declares suspending acquisition through a continuation and resumption with a context object.
 */
package semaphore;

import kotlin.coroutines.Continuation;

public interface SemaphoreWaiter {

    Object suspendAcquire(Continuation continuation);

    void resume(Object context);

}
