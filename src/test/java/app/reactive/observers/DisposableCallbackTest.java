/*
 * Checks DisposableCallback, which is built from two handlers and a kind number. It keeps only its
 * first upstream, disposes each later one and reports the extra subscription. It routes error,
 * success and completion to its handlers according to the kind. Handler failures are not thrown to
 * the caller. They reach the thread's uncaught exception handler, which each test swaps for one
 * that records into reported.
 */
package app.reactive.observers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import errors.ErrorNotHandled;
import exceptions.CompositeException;
import functions.Action;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import reactive.Consumer;
import rx.disposables.DisposableHelper;

public class DisposableCallbackTest {

  private final List<Throwable> reported = new ArrayList<>();
  private final List<Object> seen = new ArrayList<>();

  @Before
  public void catchReports() {
    // Only reports that reach the test thread's own handler are recorded, so the checks depend on
    // reporting happening on the calling thread.
    Thread.currentThread().setUncaughtExceptionHandler((t, e) -> reported.add(e));
  }

  @After
  public void restore() {
    Thread.currentThread().setUncaughtExceptionHandler(null);
  }

  @Test
  public void keepsTheFirstUpstreamAndDisposesItOnce() {
    int[] disposed = new int[3];
    DisposableCallback callback = new DisposableCallback(seen::add, null, 0);
    callback.onSubscribe(() -> disposed[0]++);
    // The second upstream is disposed at once and an IllegalStateException is reported, while the
    // first stays attached.
    callback.onSubscribe(() -> disposed[1]++);
    assertEquals(1, disposed[1]);
    assertTrue(reported.get(0) instanceof IllegalStateException);
    callback.dispose();
    // The kept upstream is disposed only once across both calls. A subscription after dispose is
    // disposed straight away without a second report.
    callback.dispose();
    callback.onSubscribe(() -> disposed[2]++);
    assertEquals("[1, 1, 1]", Arrays.toString(disposed));
    assertEquals(1, reported.size());
  }

  @Test
  public void kindZeroGivesErrorsAndValuesToItsFirstConsumerAndRunsTheActionOnComplete() {
    RuntimeException error = new RuntimeException("e");
    DisposableCallback callback = new DisposableCallback(seen::add, (Action) () -> seen.add("done"), 0);
    // With kind 0 the first handler receives both the error and the value, and the Action runs on
    // completion. Afterwards the callback holds the DISPOSED marker.
    callback.onError(error);
    callback.onSuccess("value");
    callback.onComplete();
    assertEquals(Arrays.asList(error, "value", "done"), seen);
    assertSame(DisposableHelper.DISPOSED, callback.get());
    RuntimeException failure = new RuntimeException("action");
    // A throwing action on completion and a throwing consumer on success are each reported once,
    // not thrown to the test.
    new DisposableCallback(v -> { throw failure; }, (Action) () -> { throw failure; }, 0).onComplete();
    new DisposableCallback(v -> { throw failure; }, null, 0).onSuccess("value");
    assertEquals(Arrays.asList(failure, failure), reported);
  }

  @Test
  public void otherKindsGiveErrorsToTheActionConsumerAndReportItsFailure() {
    RuntimeException error = new RuntimeException("e");
    RuntimeException handlerError = new RuntimeException("h");
    // With kind 1 the second argument is a Consumer that receives errors. If it throws, the report
    // is a CompositeException holding the original error followed by the handler's.
    new DisposableCallback(null, (Consumer) seen::add, 1).onError(error);
    assertEquals(Arrays.asList(error), seen);
    new DisposableCallback(null, (Consumer) e -> { throw handlerError; }, 1).onError(error);
    assertEquals(Arrays.asList(error, handlerError), ((CompositeException) reported.get(0)).exceptions);
  }

  @Test
  public void acceptReportsTheErrorAsNotHandled() {
    RuntimeException error = new RuntimeException("e");
    DisposableCallback callback = new DisposableCallback(null, null, 0);
    // accept reports its argument wrapped in ErrorNotHandled. A null argument is still reported,
    // with a NullPointerException as the cause.
    callback.accept(error);
    callback.accept(null);
    assertSame(error, ((ErrorNotHandled) reported.get(0)).getCause());
    assertTrue(reported.get(1).getCause() instanceof NullPointerException);
  }
}
