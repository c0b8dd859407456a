/*
 * Contract for the reset and restart screen: exposes the chosen action, sets the busy and
 * restarting flags, and confirms.
 */
package ch.evvarix.nfcapp.ui.activities.resetandrestart;

import ch.evvarix.nfcapp.ui.activities.config.ActivityController;

public interface ResetAndRestartController extends ActivityController {
    RestartAction getAction();

    void setBusy(boolean isBusy);

    void setRestarting(boolean restarting);

    void confirm();
}
