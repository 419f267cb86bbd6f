package reader;

import app.ui.CardReaderViewModel;

import java.util.TimerTask;

/**
 * Kind 0 ticks the clock; kind 1 counts the seconds of a running sync.
 */
public final class TickTask extends TimerTask {
    public final CardReaderViewModel viewModel;
    public final int kind;

    public TickTask(CardReaderViewModel viewModel, int kind) {
        this.viewModel = viewModel;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                viewModel.currentTime.postValue(System.currentTimeMillis());
                // The broker state and the queue are read on the same tick.
                viewModel.refreshConnectionState();
                return;
            default:
                viewModel.syncProgress.postValue(viewModel.syncSeconds.getAndIncrement());
        }
    }
}
