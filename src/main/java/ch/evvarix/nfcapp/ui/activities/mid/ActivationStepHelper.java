/*
 * isAllowed returns true for every step, whatever its argument.
 */
package ch.evvarix.nfcapp.ui.activities.mid;

public final class ActivationStepHelper {

    public static boolean isAllowed(ActivationStep state) {
        return true;
    }
}
