package hooks;

/**
 * Last-resort sink for errors that have no observer left to receive them.
 */
public final class ErrorHooks {

    /**
     * Prints the trace and hands the error to the current thread's uncaught-exception handler.
     */
    public static void onError(Throwable error) {
        error.printStackTrace();
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
        // Runs on the calling thread after the trace is printed, so the trace is out even if the
        // handler ends the process.
        handler.uncaughtException(thread, error);
    }
}
