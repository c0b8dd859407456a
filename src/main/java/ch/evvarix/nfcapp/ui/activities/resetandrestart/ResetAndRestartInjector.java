/*
 * Assigns the given controller to the activity's resetController field, replacing any previous
 * value.
 */
package ch.evvarix.nfcapp.ui.activities.resetandrestart;


public final class ResetAndRestartInjector {
    public static void injectController(ResetAndRestartActivity activity, ResetAndRestartController controller) {
        activity.resetController = controller;
    }
}
