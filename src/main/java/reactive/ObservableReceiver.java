/*
 * Marker interface with no methods, passed to ObservableOnSubscribe.subscribe.
 */
package reactive;

public interface ObservableReceiver<T> {

}
