/*
 * Supplies the current state on demand; EnumStateProvider reads it to pick a delegate.
 */
package ch.evvarix.nfcapp.ui.activities;

public interface StateProvider<T> {
    T getState();
}
