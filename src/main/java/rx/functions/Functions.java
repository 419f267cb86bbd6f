/*
 * Shared no-op implementations of Action, Consumer and Runnable, each kept as one static instance
 * for places that need a callback that does nothing. Each one overrides toString with its own
 * name, so it can be recognised when printed.
 */
package rx.functions;

import functions.Action;
import reactive.Consumer;

public final class Functions {
   public static final EmptyRunnable emptyRunnable = new EmptyRunnable();
   public static final EmptyAction emptyAction = new EmptyAction();
   public static final EmptyConsumer emptyConsumer = new EmptyConsumer();

   public static final class EmptyAction implements Action {
      @Override
      public final void run() {
      }

      @Override
      public final String toString() {
         return "EmptyAction";
      }
   }

   /**
    * Typed on Object so the single instance can stand in for a consumer of any value type; accept
    * ignores its argument, including null.
    */
   public static final class EmptyConsumer implements Consumer<Object> {
      @Override
      public final void accept(Object value) {
      }

      @Override
      public final String toString() {
         return "EmptyConsumer";
      }
   }

   public static final class EmptyRunnable implements Runnable {
      @Override
      public final void run() {
      }

      @Override
      public final String toString() {
         return "EmptyRunnable";
      }
   }
}
