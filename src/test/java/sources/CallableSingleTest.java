/*
 * Checks that CallableSingle turns a callable's outcome into exactly one emitter event: a returned
 * value reaches onSuccess, a null result reaches onComplete, and a thrown exception reaches
 * onError.
 */
package sources;

import static org.junit.Assert.assertEquals;

import disposables.Disposable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import reactive.Emitter;

public class CallableSingleTest {

  private static List<Object> run(Callable<Object> query) {
    List<Object> events = new ArrayList<>();
    new CallableSingle<>(query).subscribe(new Emitter<Object>() {
      @Override
      public void onSubscribe(Disposable d) {
      }

      @Override
      public void onSuccess(Object value) {
        events.add(value);
      }

      @Override
      public void onError(Throwable error) {
        events.add(error);
      }

      @Override
      public void onComplete() {
        events.add("complete");
      }
    });
    // The list is returned as soon as subscribe returns, so these checks pass only if
    // CallableSingle delivers its event before subscribe returns.
    return events;
  }

  @Test
  public void deliversTheValueCompletionForNullOrTheError() {
    Exception failure = new Exception("query failed");
    assertEquals(Arrays.asList("row"), run(() -> "row"));
    assertEquals(Arrays.asList("complete"), run(() -> null));
    // Exception does not override equals, so this passes only if the very instance thrown reaches
    // onError.
    assertEquals(Arrays.asList(failure), run(() -> {
      throw failure;
    }));
  }
}
