package schedulers;

import reactive.Scheduler;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared schedulers.
 */
public final class SchedulerFactory {

    /**
     * For blocking work such as database writes: every worker gets its own daemon thread.
     */
    public static final Scheduler IO = new IoScheduler();

    public static final class IoScheduler extends Scheduler {
        public final AtomicInteger count = new AtomicInteger();

        public final ThreadFactory threadFactory = runnable -> {
            Thread thread = new Thread(runnable, "io-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };

        @Override
        public final Worker createWorker() {
            return new ExecutorWorker(threadFactory);
        }
    }
}
