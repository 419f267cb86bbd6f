/*
 * Adapts an Android Handler to the Scheduler contract, so work submitted directly or through a
 * worker runs on the Handler's thread. Each task is wrapped in a ScheduledRunnable, which becomes
 * the callback of a Message. Disposing that wrapper removes the pending callback, and an exception
 * thrown by the task goes to ErrorHooks instead of the Looper. Workers tag their messages with
 * themselves, so one dispose call clears everything they queued and rejects later tasks.
 */
package app.scheduler;

import reactive.Scheduler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import hooks.ErrorHooks;

import disposables.Disposable;
import internal.EmptyDisposable;

import java.util.concurrent.TimeUnit;

/**
 * Wraps an Android {@link android.os.Handler} as a Scheduler.
 */
public final class HandlerScheduler extends Scheduler {

    public final Handler handler;

    public final boolean async;

    /**
     * Creates a HandlerScheduler that posts non-asynchronous messages.
     *
     * @param handler the Handler to schedule messages to
     */
    public HandlerScheduler(final Handler handler) {
        this.handler = handler;
        // Every instance built by this constructor posts plain messages, so the setAsync branches
        // below are skipped for it.
        this.async = false;
    }

    @Override
    public final Worker createWorker() {
        return new HandlerWorker(handler, async);
    }

    @SuppressLint("NewApi")
    @Override
    public final Disposable schedule(Runnable run, TimeUnit unit) {
        if (run == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");

        ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
        Message message = Message.obtain(handler, scheduled);
        if (async) {
            ApiCompat.setAsync(message);
        }
        // The delay is unit.toMillis(0), which is 0 for any unit, so the message runs as soon as
        // the Handler's queue reaches it.
        handler.sendMessageDelayed(message, unit.toMillis(0));

        return scheduled;
    }

    /*
     * Runnable posted to the Handler; disposing it removes it
     * from the Handler's queue.
     */
    public static final class ScheduledRunnable implements Runnable, Disposable {
        public final Handler handler;
        public final Runnable runnable;

        public ScheduledRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override
        public final void dispose() {
            // This only removes the message while it is still queued; once run() has started or
            // finished, it has no effect.
            handler.removeCallbacks(this);
        }

        @Override
        public final void run() {
            try {
                runnable.run();
            } catch (Throwable ex) {
                // Catching here keeps a failing task from propagating out of the Handler's
                // dispatch; the error is reported through ErrorHooks instead.
                ErrorHooks.onError(ex);
            }
        }
    }

    /*
     * Worker for the HandlerScheduler that schedules messages on the
     * Handler while respecting its own disposed state.
     */
    public static final class HandlerWorker extends Worker {
        public final Handler handler;
        public final boolean async;
        public volatile boolean disposed;

        public HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @SuppressLint("NewApi")
        @Override
        public final Disposable scheduleWithDelay(Runnable run, TimeUnit unit) {
            if (run == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }

            ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

            Message message = Message.obtain(handler, scheduled);
            // Tagging the message with this worker lets dispose() remove all of its still-queued
            // messages by that token.
            message.obj = this;
            if (async) {
                ApiCompat.setAsync(message);
            }

            handler.sendMessageDelayed(message, unit.toMillis(0));

            // Re-check disposed state for removing in case we were racing a call to dispose().
            if (disposed) {
                handler.removeCallbacks(scheduled);
                return EmptyDisposable.INSTANCE;
            }

            return scheduled;
        }

        @Override
        public final void dispose() {
            // The flag is set before removal, so a concurrent scheduleWithDelay that already
            // passed its first check sees it on the re-check and withdraws its own message.
            disposed = true;
            handler.removeCallbacksAndMessages(this);
        }
    }
}
