/*
 * Declares the calls a workflow step state makes on its controller: starting a configuration
 * write, showing a step's UI, advancing to the next step, and finding the step to return to.
 */
package ch.evvarix.nfcapp.ui.activities.configurableworkflow;

import ch.evvarix.nfcapp.ui.activities.config.ActivityController;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.state.ConfigurableWorkflowState;

public interface ConfigurableWorkflowController extends ActivityController {
    void writeConfiguration(ConfigurableWorkflowState configurableWorkflowState);

    void applyStateUi(ConfigurableWorkflowState configurableWorkflowState);

    void goToNextState(ConfigurableWorkflowState configurableWorkflowState);

    ConfigurableWorkflowState getPreviousState(ConfigurableWorkflowState configurableWorkflowState);
}
