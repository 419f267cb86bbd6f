package text;

import android.util.Log;

import reactive.Consumer;

/**
 * Error consumer of a database sync (DisposableCallback kind 0 hands it the error): logs it.
 */
public final class TextConcatenator implements Consumer<Object> {

    public final int kind;

    public TextConcatenator(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        Log.e("DbCallback", "Database sync failed", (Throwable) value);
    }
}
