/*
 * Supplies ConfigurableWorkflowController objects. On each get() it pulls an activity, a
 * NetworkStateProvider, a CyclicConfigurationUpdater, a CloudConnectorFactory and an
 * AssistantEventLogEventHandler from five providers and passes them to
 * ConfigurableWorkflowModule.provideWorkflowController. That module method is final and always
 * constructs a ConfigurableWorkflowControllerImpl, so each get() returns a new controller and the
 * null check after it does not fire. The static method repeats the module call and check for
 * callers that already hold the five values.
 */
package ch.evvarix.nfcapp.di2;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowController;
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfigurableWorkflowModuleProvideWorkflowFactory implements Factory<ConfigurableWorkflowController> {
    private final ConfigurableWorkflowModule module;

    private final Provider<ConfigurableWorkflowActivity> activityProvider;

    private final Provider<NetworkStateProvider> networkStateListenerProvider;

    private final Provider<CyclicConfigurationUpdater> cyclicConfigurationUpdaterProvider;

    private final Provider<CloudConnectorFactory> cloudConnectorFactoryProvider;

    /**
     * Supplies the fifth and last argument, which the module passes on unchanged as
     * assistantEventLogEventHandler.
     */
    private final Provider<AssistantEventLogEventHandler> assistantEventLogProvider;

    /**
     * Stores the module and providers without calling any of them; nothing is resolved until
     * get().
     */
    public ConfigurableWorkflowModuleProvideWorkflowFactory(ConfigurableWorkflowModule module,
            Provider<ConfigurableWorkflowActivity> activityProvider,
            Provider<NetworkStateProvider> networkStateListenerProvider,
            Provider<CyclicConfigurationUpdater> cyclicConfigurationUpdaterProvider,
            Provider<CloudConnectorFactory> cloudConnectorFactoryProvider,
            Provider<AssistantEventLogEventHandler> assistantEventLogProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.networkStateListenerProvider = networkStateListenerProvider;
        this.cyclicConfigurationUpdaterProvider = cyclicConfigurationUpdaterProvider;
        this.cloudConnectorFactoryProvider = cloudConnectorFactoryProvider;
        this.assistantEventLogProvider = assistantEventLogProvider;
    }

    @Override
    public ConfigurableWorkflowController get() {
        // The five providers are asked left to right, in the order the module's parameters are
        // declared.
        ConfigurableWorkflowController result = module.provideWorkflowController(activityProvider.get(), networkStateListenerProvider.get(), cyclicConfigurationUpdaterProvider.get(), cloudConnectorFactoryProvider.get(), assistantEventLogProvider.get());
        return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Direct path for a caller that already has the module and all five dependencies; the null
     * rule is the same.
     */
    public static ConfigurableWorkflowController provideWorkflowController(
            ConfigurableWorkflowModule instance, ConfigurableWorkflowActivity activity,
            NetworkStateProvider networkStateListener,
            CyclicConfigurationUpdater cyclicConfigurationUpdater,
            CloudConnectorFactory cloudConnectorFactory,
            AssistantEventLogEventHandler assistantEventLogEventHandler) {
        return Preconditions.checkNotNull(instance.provideWorkflowController(activity, networkStateListener, cyclicConfigurationUpdater, cloudConnectorFactory, assistantEventLogEventHandler), "Cannot return null from a non-@Nullable @Provides method");
    }
}
