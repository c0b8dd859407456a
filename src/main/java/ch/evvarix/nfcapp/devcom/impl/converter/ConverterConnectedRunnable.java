/*
 * Calls the listener's start method; setConnectionListener posts it when NFC is on.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

final class ConverterConnectedRunnable implements Runnable {
    final StateVisitor listener;

    ConverterConnectedRunnable(StateVisitor stateVisitor) {
        this.listener = stateVisitor;
    }

    @Override
    public final void run() {
        this.listener.start();
    }
}
