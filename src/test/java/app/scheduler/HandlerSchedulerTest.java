/*
 * Checks HandlerScheduler on the main looper. Tasks run only when the looper is idled, in posting
 * order, and disposed ones are skipped. A throwing task is reported to the thread's uncaught
 * exception handler without stopping later tasks. A disposed worker drops its pending tasks and
 * returns EmptyDisposable for new ones, while other workers keep theirs.
 */
package app.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import disposables.Disposable;
import android.os.Handler;
import android.os.Looper;
import internal.EmptyDisposable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import reactive.Scheduler;

@RunWith(RobolectricTestRunner.class)
public class HandlerSchedulerTest {

  private final List<Object> ran = new ArrayList<>();
  /**
   * Robolectric holds the main looper until the test idles it, so nothing posted runs before that,
   * as the size 0 check shows.
   */
  private final HandlerScheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));

  @After
  public void restore() {
    Thread.currentThread().setUncaughtExceptionHandler(null);
  }

  @Test
  public void runsPostedWorkUnlessDisposedAndReportsFailures() {
    RuntimeException failure = new RuntimeException("task");
    Thread.currentThread().setUncaughtExceptionHandler((t, e) -> ran.add(e));
    scheduler.scheduleDirect(() -> ran.add("a"));
    Disposable cancelled = scheduler.scheduleDirect(() -> ran.add("b"));
    scheduler.scheduleDirect(() -> {
      throw failure;
    });
    scheduler.scheduleDirect(() -> ran.add("c"));
    cancelled.dispose();
    assertEquals(0, ran.size());
    shadowOf(Looper.getMainLooper()).idle();
    // The failure sits between a and c, which shows it was reported in place and the queue went
    // on.
    assertEquals(Arrays.asList("a", failure, "c"), ran);
  }

  @Test
  public void disposedWorkerDropsItsPendingAndLaterWork() {
    Scheduler.Worker worker = scheduler.createWorker();
    Scheduler.Worker other = scheduler.createWorker();
    worker.schedule(() -> ran.add("1"));
    other.schedule(() -> ran.add("2"));
    // Disposing task 3 leaves only task 2 for that worker, and disposing worker drops task 1.
    other.schedule(() -> ran.add("3")).dispose();
    worker.dispose();
    assertSame(EmptyDisposable.INSTANCE, worker.schedule(() -> ran.add("late")));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("2"), ran);
  }
}
