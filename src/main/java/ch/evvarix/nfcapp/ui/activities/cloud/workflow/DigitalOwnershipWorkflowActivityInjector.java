/*
 * Dagger members injector that fills four fields of a DigitalOwnershipWorkflowActivity.
 * injectMembers pulls one instance from each stored Provider and passes it to a public static
 * setter, which assigns it directly to the activity field. The event bus lands in bus, the
 * controller in digitalOwnershipWorkflowController and the PropertyValueCollector in
 * javaScriptInputMapPreparation, so the field names differ from the types.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.workflow;

import javax.inject.Provider;

import ch.evvarix.nfcapp.profile.javascript.JavaScriptExecutor;
import ch.evvarix.nfcapp.profile.javascript.PropertyValueCollector;

import dagger.MembersInjector;

/**
 * @see DigitalOwnershipWorkflowActivity
 */
public final class DigitalOwnershipWorkflowActivityInjector implements MembersInjector<DigitalOwnershipWorkflowActivity> {

    /**
     * One provider per injected field; nothing is fetched from them at construction time.
     */
    private final Provider<com.squareup.otto.Bus> eventBusProvider;
    private final Provider<DigitalOwnershipWorkflowController> controllerProvider;
    private final Provider<JavaScriptExecutor> javaScriptExecutorProvider;
    private final Provider<PropertyValueCollector> propertyValueCollectorProvider;

    /**
     * Providers are stored without null checks; a null one only fails when injectMembers calls
     * get() on it.
     */
    public DigitalOwnershipWorkflowActivityInjector(final Provider<com.squareup.otto.Bus> eventBusProvider,
                                                    final Provider<DigitalOwnershipWorkflowController> controllerProvider,
                                                    final Provider<JavaScriptExecutor> javaScriptExecutorProvider,
                                                    final Provider<PropertyValueCollector> propertyValueCollectorProvider) {
        this.eventBusProvider = eventBusProvider;
        this.controllerProvider = controllerProvider;
        this.javaScriptExecutorProvider = javaScriptExecutorProvider;
        this.propertyValueCollectorProvider = propertyValueCollectorProvider;
    }

    @Override
    public void injectMembers(final DigitalOwnershipWorkflowActivity activity) {
        // Each get() result is assigned without checks, so a provider that returns null leaves the
        // matching activity field null.
        injectEventBus(activity, eventBusProvider.get());
        injectController(activity, controllerProvider.get());
        injectJavaScriptExecutor(activity, javaScriptExecutorProvider.get());
        injectPropertyValueCollector(activity, propertyValueCollectorProvider.get());
    }

    public static void injectEventBus(final DigitalOwnershipWorkflowActivity activity, final com.squareup.otto.Bus eventBus) {
        activity.bus = eventBus;
    }

    public static void injectController(final DigitalOwnershipWorkflowActivity activity, final DigitalOwnershipWorkflowController controller) {
        activity.digitalOwnershipWorkflowController = controller;
    }

    public static void injectJavaScriptExecutor(final DigitalOwnershipWorkflowActivity activity, final JavaScriptExecutor javaScriptExecutor) {
        activity.javaScriptExecutor = javaScriptExecutor;
    }

    public static void injectPropertyValueCollector(final DigitalOwnershipWorkflowActivity activity, final PropertyValueCollector propertyValueCollector) {
        activity.javaScriptInputMapPreparation = propertyValueCollector;
    }
}
