/*
 * Both checks return true for any state, including ErrorState's constants.
 */
package ch.evvarix.nfcapp.ui.activities.mid;

public final class StateFlags {

    public static boolean isConnected(StateDefinition state) {
        return true;
    }

    public static boolean isLocked(StateDefinition state) {
        return true;
    }
}
