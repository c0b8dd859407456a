/*
 * Dagger members injector for the workflow activity. It holds a bus provider and a controller
 * provider from construction, and on each injectMembers call it writes the objects they return
 * straight into the activity's fields.
 */
package ch.evvarix.nfcapp.ui.activities.configurableworkflow;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the activity's controller and bus fields. Each provider is asked once per
 * injectMembers call, with the controller set first.
 */
public final class ConfigurableWorkflowInjector implements MembersInjector<ConfigurableWorkflowActivity> {
    public void injectMembers(ConfigurableWorkflowActivity configurableWorkflowActivity) {
        injectController(configurableWorkflowActivity, this.controllerProvider.get());
        injectBus(configurableWorkflowActivity, this.busProvider.get());
    }

    private final Provider<com.squareup.otto.Bus> busProvider;
    private final Provider<ConfigurableWorkflowController> controllerProvider;

    ConfigurableWorkflowInjector(Provider<com.squareup.otto.Bus> busProvider, Provider<ConfigurableWorkflowController> controllerProvider) {
        this.busProvider = busProvider;
        this.controllerProvider = controllerProvider;
    }

    /**
     * The static setters assign the fields directly, so those fields must be visible to this
     * package. Each setter can also be called alone to set one field without any provider.
     */
    public static void injectBus(ConfigurableWorkflowActivity configurableWorkflowActivity, com.squareup.otto.Bus eventBus) {
        configurableWorkflowActivity.bus = eventBus;
    }

    public static void injectController(ConfigurableWorkflowActivity configurableWorkflowActivity, ConfigurableWorkflowController configurableWorkflowController) {
        configurableWorkflowActivity.configurableWorkflowController = configurableWorkflowController;
    }
}
