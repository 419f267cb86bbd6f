/*
 * Exposes one HandlerScheduler bound to the main Looper, created when the holder class
 * initializes. The static block rejects a null instance and rethrows any failure through
 * ExceptionUtil.wrap, so class initialization fails instead of leaving mainScheduler null.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Looper;

import util.ExceptionUtil;

/**
 * Holds the scheduler that runs work on the Android main thread.
 */
public final class MainThreadScheduler {

    public static final HandlerScheduler mainScheduler;

    static {
        HandlerScheduler scheduler;
        try {
            scheduler = MainSchedulerHolder.mainScheduler;
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        } catch (Throwable ex) {
            throw ExceptionUtil.wrap(ex);
        }
        mainScheduler = scheduler;
    }

    public static final class MainSchedulerHolder {
        public static final HandlerScheduler mainScheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }
}
