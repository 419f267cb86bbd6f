/*
 * A Consumer that can also be cancelled and asked whether it was.
 */
package reactive;

public interface CancellableConsumer<T> extends Consumer<T> {

    void cancel();

    boolean isCancelled();
}
