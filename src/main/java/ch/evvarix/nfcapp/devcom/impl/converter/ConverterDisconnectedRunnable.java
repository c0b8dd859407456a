/*
 * Calls the listener's resume method; setConnectionListener posts it when no link is up.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

final class ConverterDisconnectedRunnable implements Runnable {
    final StateVisitor listener;

    ConverterDisconnectedRunnable(StateVisitor stateVisitor) {
        this.listener = stateVisitor;
    }

    @Override
    public final void run() {
        this.listener.resume();
    }
}
