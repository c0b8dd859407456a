/*
 * Calls the listener's pause method; setConnectionListener posts it when the link is up but NFC is
 * off.
 */
package ch.evvarix.nfcapp.devcom.impl.converter;

final class PowerSavingModeRunnable implements Runnable {
    final StateVisitor listener;

    PowerSavingModeRunnable(StateVisitor stateVisitor) {
        this.listener = stateVisitor;
    }

    @Override
    public final void run() {
        this.listener.pause();
    }
}
