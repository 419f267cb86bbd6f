/*
 * A Consumer with no extra methods, used as Publisher's subscriber type.
 */
package reactive;

public interface Sink<T> extends Consumer<T> {

}
