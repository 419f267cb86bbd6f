/*
 * Abstract Source whose subscribe runs subscribeActual with an Emitter. A NullPointerException
 * passes through. Any other Throwable, after Checks.throwIfFatal, is rethrown as the cause of a
 * new NullPointerException.
 */
package reactive;

import util.Checks;

public abstract class Single<T> implements Source<T> {

    public abstract void subscribeActual(Emitter<? super T> subscriber);

    @Override
    public final void subscribe(Emitter<? super T> subscriber) {
        try  {
            subscribeActual(subscriber);
        }
        catch (NullPointerException  e) {
            throw e;

        }
        catch (Throwable e) {
            Checks.throwIfFatal(e);
            // only a NullPointerException is allowed to leave this method
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(e);
            throw npe;
        }
    }
}
