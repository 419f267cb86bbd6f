/*
 * A source that accepts a Sink, which is a Consumer, as its subscriber.
 */
package reactive;

public interface Publisher<T> {
    void subscribe(Sink<T> subscriber);
}
