/*
 * Anything that can be subscribed to with an Emitter; Single implements it.
 */
package reactive;

public interface Source<T> {
    void subscribe(Emitter<? super T> observer);
}
