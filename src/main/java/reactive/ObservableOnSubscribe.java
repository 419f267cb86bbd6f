/*
 * Callback that gets an ObservableReceiver on subscription and may throw any Exception.
 */
package reactive;

public interface ObservableOnSubscribe<T> {

    void subscribe(ObservableReceiver<T> emitter) throws Exception;
}
