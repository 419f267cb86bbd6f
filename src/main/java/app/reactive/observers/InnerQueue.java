package app.reactive.observers;

import reactive.Subscriber;

// State 16 means a value is ready to be polled; 32 means it was consumed or cleared; 4 disposed
public class InnerQueue<T> extends BasicQueue<T> {
    public T value;
    public final Subscriber<? super T> actual;

    public InnerQueue(Subscriber<? super T> actual) {
        this.actual = actual;
    }

    @Override
    public final void clear() {
        // State 32 makes later poll and isEmpty see no value.
        lazySet(32);
        value = null;
    }

    @Override
    public final T poll() {
        // A value is handed out at most once, because the state moves to 32 after it.
        if (get() == 16) {
            T v = value;
            value = null;
            lazySet(32);
            return v;
        }
        return null;
    }

    @Override
    public final int requestFusion() {
        // State 8 marks fusion active, and mode 2 is returned. poll yields a value only once the
        // state becomes 16.
        lazySet(8);
        return 2;
    }

    @Override
    public final void dispose() {
        // State 4 stops any later poll from handing out the value.
        lazySet(4);
        value = null;
    }

    @Override
    public final boolean isEmpty() {
        return get() != 16;
    }
}
