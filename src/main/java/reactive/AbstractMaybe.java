/*
 * Base for sources that deliver to a Subscriber. subscribe calls subscribeActual and rethrows a
 * NullPointerException unchanged. Any other Throwable goes through Checks.throwIfFatal, is
 * reported to ErrorHooks, and is thrown as the cause of a new NullPointerException.
 */
package reactive;

import hooks.ErrorHooks;
import util.Checks;

public abstract class AbstractMaybe<T> {

    public abstract void subscribeActual(Subscriber<? super T> subscriber);

    public final void subscribe(Subscriber<? super T> subscriber) {
        try  {
            subscribeActual(subscriber);
        }
        catch (NullPointerException  e) {
            throw e;

        }
        catch (Throwable e) {
            Checks.throwIfFatal(e);
            ErrorHooks.onError(e);
            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(e);
            throw npe;
        }
    }
}
