/*
 * Tests AccountSingle.zip and subscribe using a downstream observer that logs completions and
 * errors, plus a Pending source that the test completes by hand. Actions that run record their
 * ids, and errors routed to the thread's uncaught-exception handler are logged in ran. Zip
 * completes once after all its sources, passes on the first error, disposes the sources still
 * pending, and drops later signals.
 */
package sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import disposables.Disposable;
import empty.EmptyList;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import reactive.CompletableObserver;

public class AccountSingleTest {

  private final List<Object> events = new ArrayList<>();
  private final List<Object> ran = new ArrayList<>();

  /**
   * onSubscribe ignores the disposable, so only terminal events reach the log.
   */
  private final CompletableObserver downstream = new CompletableObserver() {
    @Override
    public void onComplete() {
      events.add("complete");
    }

    @Override
    public void onError(Throwable e) {
      events.add(e);
    }

    @Override
    public void onSubscribe(Disposable d) {
    }
  };

  /** Stays pending until its observer is called; counts its disposals. */
  static final class Pending extends AccountSingle {
    /**
     * Kept so the test can later signal the source's own observer directly.
     */
    CompletableObserver observer;
    int disposed;

    @Override
    protected void subscribeActual(CompletableObserver observer) {
      this.observer = observer;
      observer.onSubscribe(() -> disposed++);
    }
  }

  private AccountSingle write(int id) {
    // Its action records the id when it runs, which shows which sources ran and in what order.
    return new AccountSingle(() -> ran.add(id));
  }

  @After
  public void restore() {
    // The tests install their own handler on this thread, and it is reset after each one.
    Thread.currentThread().setUncaughtExceptionHandler(null);
  }

  @Test
  public void zipCompletesOnceAfterAllFive() {
    Pending last = new Pending();
    // EmptyList.INSTANCE is one of the five sources passed to zip here.
    AccountSingle.zip(write(1), write(2), write(3), EmptyList.INSTANCE, last).subscribe(downstream);
    // The three writes run during subscribe, but nothing completes until the last source does.
    assertEquals(Arrays.asList(1, 2, 3), ran);
    assertEquals(0, events.size());
    last.observer.onComplete();
    assertEquals(Arrays.asList("complete"), events);
  }

  @Test
  public void zipPassesTheFirstErrorAndDisposesTheOtherSources() {
    // A late error, which cannot reach the downstream, arrives in ran through this handler.
    Thread.currentThread().setUncaughtExceptionHandler((t, e) -> ran.add(e));
    Pending first = new Pending();
    Pending second = new Pending();
    IOException failure = new IOException("write failed");
    AccountSingle failing = new AccountSingle(() -> {
      throw failure;
    });
    // The two pending sources are subscribed before the failing one, so both are still running
    // when it fails.
    AccountSingle.zip(first, second, failing, write(4), EmptyList.INSTANCE).subscribe(downstream);
    assertEquals(Arrays.asList(failure), events);
    // Each pending source is disposed exactly once after the failure.
    assertEquals(1, first.disposed);
    assertEquals(1, second.disposed);
    IllegalStateException late = new IllegalStateException("late");
    // Signals after the error never reach the downstream. The late error goes to the handler, and
    // the late completion is dropped.
    second.observer.onError(late);
    first.observer.onComplete();
    assertEquals(Arrays.asList(failure), events);
    // ran holds only the late error, so write(4) never ran.
    assertEquals(Arrays.asList(late), ran);
  }

  @Test
  public void aFailingSubscribeIsReportedAndThrownAsNullPointer() {
    Thread.currentThread().setUncaughtExceptionHandler((t, e) -> ran.add(e));
    IllegalStateException broken = new IllegalStateException();
    AccountSingle source = new AccountSingle() {
      @Override
      protected void subscribeActual(CompletableObserver observer) {
        throw broken;
      }
    };
    try {
      // An exception thrown in subscribeActual reaches the caller as a NullPointerException with
      // the original as its cause. It is also passed to the thread's handler.
      source.subscribe(downstream);
      fail();
    } catch (NullPointerException e) {
      assertSame(broken, e.getCause());
    }
    assertEquals(Arrays.asList(broken), ran);
  }
}
