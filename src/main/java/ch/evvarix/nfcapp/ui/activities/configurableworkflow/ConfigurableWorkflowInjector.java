package ch.evvarix.nfcapp.ui.activities.configurableworkflow;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the activity's controller and presenter fields. Each provider is asked once per
 * injectMembers call, with the controller set first.
 */
public final class ConfigurableWorkflowInjector implements MembersInjector<ConfigurableWorkflowActivity> {
    public void injectMembers(ConfigurableWorkflowActivity configurableWorkflowActivity) {
        injectController(configurableWorkflowActivity, this.controllerProvider.get());
        injectPresenter(configurableWorkflowActivity, this.presenterProvider.get());
    }

    private final Provider<com.squareup.otto.Bus> presenterProvider;
    private final Provider<ConfigurableWorkflowController> controllerProvider;

    ConfigurableWorkflowInjector(Provider<com.squareup.otto.Bus> provider, Provider<ConfigurableWorkflowController> provider2) {
        presenterProvider = provider;
        controllerProvider = provider2;
    }

    /**
     * The value is stored in the activity's presenter field, whatever the parameter name suggests.
     */
    public static void injectPresenter(ConfigurableWorkflowActivity configurableWorkflowActivity, com.squareup.otto.Bus eventBus) {
        configurableWorkflowActivity.bus = eventBus;
    }

    public static void injectController(ConfigurableWorkflowActivity configurableWorkflowActivity, ConfigurableWorkflowController configurableWorkflowController) {
        configurableWorkflowActivity.configurableWorkflowController = configurableWorkflowController;
    }
}
