package ch.evvarix.nfcapp.update;

import ch.evvarix.nfcapp.model.config.Configuration;

/**
 * Posted to uiHandler so the cyclic result reaches the callback on the UI thread.
 */
final class SuccessNotifier implements Runnable {
    final CyclicConfigurationUpdater.CyclicUpdateCallback callback;
    final Configuration result;

    SuccessNotifier(CyclicConfigurationUpdater.CyclicUpdateCallback callback, Configuration result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        callback.onResult(result);
    }
}
