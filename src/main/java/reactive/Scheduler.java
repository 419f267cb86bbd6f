/*
 * Runs Runnables on workers. schedule creates a new Worker on each call, wraps the task in a
 * ScheduledRunnable tied to that worker, and hands it over with the given TimeUnit as the delay.
 * When the task finishes, normally or by exception, it disposes itself, which disposes or shuts
 * down its worker. Each task from schedule therefore owns one worker for its lifetime.
 */
package reactive;

import disposables.Disposable;
import java.util.concurrent.TimeUnit;
import schedulers.ExecutorWorker;
import util.Checks;

public abstract class Scheduler {

    public Disposable scheduleDirect(Runnable run) {
        return schedule(run, TimeUnit.NANOSECONDS);
    }

    public Disposable schedule(Runnable run, TimeUnit delay) {

        Scheduler.Worker w = this.createWorker();
        Checks.requireNonNull(run, "run is null");
        Scheduler.ScheduledRunnable task = new Scheduler.ScheduledRunnable(run, w);
        w.scheduleWithDelay(task, delay);
        return task;
    }

    public abstract Worker createWorker();

    public abstract static class Worker implements Disposable {

        public abstract Disposable scheduleWithDelay(Runnable action, final TimeUnit delay);

        public Disposable schedule(final Runnable action) {
            return scheduleWithDelay(action, TimeUnit.NANOSECONDS);
        }
    }

    public static final class ScheduledRunnable
            implements Disposable, Runnable {

        public final Runnable task;
        public final Worker worker;

        /**
         * Holds the executing thread during run and is cleared afterwards; dispose compares
         * against it.
         */
        public Thread runner;

        public ScheduledRunnable(Runnable task, Worker worker) {
            this.task = task;
            this.worker = worker;
        }

        @Override
        public final void dispose() {
            // disposing from the running thread only shuts an executor worker down once
            if (runner == Thread.currentThread()) {
                Worker w = worker;
                if (w instanceof ExecutorWorker) {
                    ExecutorWorker executorWorker = (ExecutorWorker) w;
                    if (!executorWorker.disposed) {
                        executorWorker.disposed = true;
                        executorWorker.executor.shutdown();
                    }
                    return;
                }
            }

            // From any other thread, or when the worker is not an ExecutorWorker, disposal is
            // delegated to the worker itself.
            worker.dispose();
        }

        @Override
        public final void run() {
            // Recorded before the task runs, so that a dispose called from inside the task takes
            // the ExecutorWorker path.
            runner = Thread.currentThread();
            try {
                task.run();
            } finally {
                // The finally block disposes even when the task throws. runner is cleared only
                // afterwards, so dispose still sees the current thread.
                dispose();
                runner = null;
            }
        }
    }
}
