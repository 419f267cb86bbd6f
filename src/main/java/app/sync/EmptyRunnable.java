/*
 * Supplies a no-op Action; run returns immediately whatever kind holds.
 */
package app.sync;

import functions.Action;

public final class EmptyRunnable implements Action {

    public final int kind;

    public EmptyRunnable(final int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
    }

}
