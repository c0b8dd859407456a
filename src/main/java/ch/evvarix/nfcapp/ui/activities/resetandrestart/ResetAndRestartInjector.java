package ch.evvarix.nfcapp.ui.activities.resetandrestart;

import dagger.MembersInjector;

/**
 * Writes the controller field directly, so it must stay visible within this package.
 */
public final class ResetAndRestartInjector implements MembersInjector<ResetAndRestartActivity> {
    public static void injectController(ResetAndRestartActivity activity, ResetAndRestartController controller) {
        activity.resetController = controller;
    }
}
