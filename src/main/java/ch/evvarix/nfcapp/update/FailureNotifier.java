/*
 * Runnable that performUpdate posts to the handler so a cycle's caught exception reaches onError
 * on the handler's thread.
 */
package ch.evvarix.nfcapp.update;

final class FailureNotifier implements Runnable {
    final CyclicConfigurationUpdater.CyclicUpdateCallback callback;
    final Exception exception;

    FailureNotifier(CyclicConfigurationUpdater.CyclicUpdateCallback callback, Exception exception) {
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public final void run() {
        callback.onError(exception);
    }
}
