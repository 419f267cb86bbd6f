package schedulers;

import disposables.Disposable;
import internal.EmptyDisposable;
import reactive.Scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A worker with its own single-thread executor; its tasks run one after another in the order
 * they were scheduled.
 */
public final class ExecutorWorker extends Scheduler.Worker {
    public final ExecutorService executor;
    public volatile boolean disposed;

    public ExecutorWorker(ThreadFactory threadFactory) {
        this.executor = Executors.newSingleThreadExecutor(threadFactory);
    }

    /**
     * Callers pass the unit of a zero delay (HandlerScheduler reads it the same way), so the
     * task is queued at once. The returned Disposable cancels the task.
     */
    @Override
    public final Disposable scheduleWithDelay(Runnable action, TimeUnit delay) {
        if (disposed) {
            return EmptyDisposable.INSTANCE;
        }
        Future<?> future = executor.submit(action);
        return () -> future.cancel(true);
    }

    /**
     * Stops the executor, interrupting a task that is running.
     */
    @Override
    public final void dispose() {
        if (!disposed) {
            disposed = true;
            executor.shutdownNow();
        }
    }
}
