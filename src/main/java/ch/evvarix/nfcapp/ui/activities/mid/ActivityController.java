/*
 * Extends the config controller with the MidModel and a role check whose answer ActivationStep
 * maps to its next state.
 */
package ch.evvarix.nfcapp.ui.activities.mid;

import ch.evvarix.nfcapp.ui.activities.config.ActivityState;

public interface ActivityController extends ch.evvarix.nfcapp.ui.activities.config.ActivityController {

    MidModel getMidModel();

    MidRoleAnswer checkRole(ActivityState<?> nextState);
}
