/*
 * Drives the configurable workflow through the activity's ordered list of step states, moving
 * forward with goToNextState and backward with getPreviousState. Forward moves skip a WRITE step
 * when no edited property differs from the current configuration, while backward moves skip every
 * WRITE step. A write hands a filter of changed properties to the cyclic updater. Its callback
 * applies the returned configuration and then advances, so each finished write leads into the next
 * step or finishes the activity with a result.
 */
package ch.evvarix.nfcapp.ui.activities.configurableworkflow.state;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowStepType;
import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowStepConfiguration;
import ch.evvarix.nfcapp.model.ui.TranslatedString;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.cloudlogin.CloudLoginController;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity;
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowController;
import ch.evvarix.nfcapp.update.CyclicConfigurationUpdater;

import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class ConfigurableWorkflowControllerImpl extends CloudLoginController
        implements ConfigurableWorkflowController {

    private final ConfigurableWorkflowActivity activity;
    private final CyclicConfigurationUpdater cyclicConfigurationUpdater;
    private final AssistantEventLogEventHandler logEventHandler;

    public ConfigurableWorkflowControllerImpl(
            ConfigurableWorkflowActivity activity,
            NetworkStateProvider networkStateListener,
            CyclicConfigurationUpdater cyclicConfigurationUpdater,
            CloudConnectorFactory cloudConnector,
            AssistantEventLogEventHandler logEventHandler) {
        super(activity, networkStateListener, cloudConnector);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(networkStateListener, "networkStateListener");
        Intrinsics.checkNotNullParameter(cyclicConfigurationUpdater, "cyclicConfigurationUpdater");
        Intrinsics.checkNotNullParameter(cloudConnector, "cloudConnector");
        Intrinsics.checkNotNullParameter(logEventHandler, "logEventHandler");
        this.activity = activity;
        this.cyclicConfigurationUpdater = cyclicConfigurationUpdater;
        this.logEventHandler = logEventHandler;
    }

    /**
     * Reports whether any property of the edited configuration's device profile has a value
     * different from the current configuration. Values are compared with Intrinsics.areEqual, so
     * two nulls count as equal, and an empty property list gives false.
     */
    private final boolean hasEditedChanges() {
        Collection<DeviceProperty> deviceProperties = getActivity().getEditedConfiguration().getDeviceProfile().getProperties();
        Intrinsics.checkNotNullExpressionValue(deviceProperties, "activity.editedConfigura\u2026.deviceProfile.properties");
        if (!(deviceProperties instanceof Collection) || !deviceProperties.isEmpty()) {
            Iterator<DeviceProperty> iterator = deviceProperties.iterator();
            while (iterator.hasNext()) {
                DeviceProperty p;
                p = (DeviceProperty) iterator.next();
                // Equal values continue the loop, and the first differing property returns true at
                // once.
                if (!(!Intrinsics.areEqual(getActivity().getEditedConfiguration().getValue(p), (Object) getActivity().getCurrentConfiguration().getValue(p)))) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the state after currentState in the activity's list, or null past the last one. A
     * WRITE step is skipped by recursing from it when nothing was edited. For example, with
     * [CONFIGURATION 0, WRITE 1] and no edits, from index 0 step 1 is passed over; the recursion
     * from index 1 then finds no further step and returns null, so the workflow finishes.
     */
    private final ConfigurableWorkflowState findNextState(ConfigurableWorkflowState currentState) {
        ConfigurableWorkflowState nextState;
        if (currentState.getStepIndex() < this.getActivity().getStates().size() - 1) {
            nextState = this.getActivity().getStates().get(currentState.getStepIndex() + 1);
        } else {
            nextState = null;
        }
        if (nextState != null && nextState.getConfiguration().getType() == ConfigurableWorkflowStepType.WRITE && !hasEditedChanges()) {
            nextState = this.findNextState(nextState);
        }
        return nextState;
    }

    @Override
    public void applyStateUi(ConfigurableWorkflowState state) {
        Intrinsics.checkNotNullParameter(state, "state");
        UiProfile profile = buildUiProfile(state.getConfiguration().getSections());
        getActivity().loadProfile(profile);
    }

    @Override
    public ConfigurableWorkflowState getPreviousState(ConfigurableWorkflowState currentState) {
        Intrinsics.checkNotNullParameter(currentState, "currentState");
        ConfigurableWorkflowState previousState = null;
        if (currentState.getStepIndex() > 0) {
            previousState = getActivity().getStates().get(currentState.getStepIndex() - 1);
            if (previousState.getConfiguration().getType() == ConfigurableWorkflowStepType.WRITE) {
                previousState = getPreviousState(previousState);
            }
        }
        return previousState;
    }

    @Override
    public boolean isStateAllowed(DeviceStatus state) {
        Intrinsics.checkNotNullParameter(state, "state");
        return state instanceof ConfigurableWorkflowState && findNextState((ConfigurableWorkflowState) state) == null;
    }

    @Override
    public void goToNextState(ConfigurableWorkflowState currentState) {
        Intrinsics.checkNotNullParameter(currentState, "currentState");
        // With no next step the activity finishes with its result; otherwise the next state is
        // handed to the activity through postStateChange.
        ConfigurableWorkflowState nextState = findNextState(currentState);
        if (nextState == null) {
            this.getActivity().finishWithResult();
        } else {
            this.getActivity().postStateChange(nextState);
        }
    }

    @Override
    public void writeConfiguration(ConfigurableWorkflowState currentState) {
        Intrinsics.checkNotNullParameter(currentState, "currentState");
        DevicePropertyFilter filter;
        // The filter accepts only properties whose edited value differs from the current one, the
        // same test hasEditedChanges applies, so only changed values are written. The same filter
        // object is passed for both filter arguments of the updater.
        filter = new DevicePropertyFilter() {
            @Override
            public final boolean includes(DeviceProperty p) {
                Intrinsics.checkNotNullParameter(p, "p");

                return !Intrinsics.areEqual(ConfigurableWorkflowControllerImpl.this.getActivity().getEditedConfiguration().getValue(p), ConfigurableWorkflowControllerImpl.this.getActivity().getCurrentConfiguration().getValue(p));
            }
        };
        cyclicConfigurationUpdater.writeConfiguration(
            getActivity().getEditedConfiguration(),
            filter,
            filter,
            createUpdateCallback(currentState),
            CloudEventLoggingSettings.Companion.enableWithContext(createValueProvider()));
    }

    @Override
    protected AssistantEventLogEventHandler getAnalytics() {
        return this.logEventHandler;
    }

    @Override
    protected String getScreenName() {
        return getActivity().getWorkflowConfiguration().getName();
    }

    @Override
    protected String getStateName() {
        String name;
        DeviceStatus currentStatus = getActivity().getCurrentStatus();
        if (currentStatus instanceof ConfigurableWorkflowState) {
        } else {
            currentStatus = null;
        }
        ConfigurableWorkflowState configurableWorkflowState = (ConfigurableWorkflowState)currentStatus;
        if (configurableWorkflowState != null) {
            ConfigurableWorkflowStepConfiguration configuration = configurableWorkflowState.getConfiguration();
            if (configuration != null) {
                TranslatedString subtitle = configuration.getSubtitle();
                if (subtitle != null && (name = subtitle.getName()) != null) {
                    return name;
                }
            }
        }
        return super.getStateName();
    }

    @Override
    public ConfigurableWorkflowActivity getActivity() {
        return this.activity;
    }

    /**
     * On success, a non-null configuration goes to requestCloudUpdate and is then applied to the
     * activity. The default message is shown and the workflow advances from currentState even when
     * the result is null. An error only goes to handleFailure, so the workflow is not advanced
     * here.
     */
    public final CyclicConfigurationUpdater.CyclicUpdateCallback createUpdateCallback(ConfigurableWorkflowState currentState) {
        Intrinsics.checkNotNullParameter(currentState, "currentState");
        return new CyclicConfigurationUpdater.CyclicUpdateCallback() {
            @Override
            public void onResult(Configuration p) {
                if (p != null) {
                    getActivity().requestCloudUpdate(p);
                    getActivity().applyDeviceConfiguration(p);
                }
                getActivity().showDefaultMessage();
                goToNextState(currentState);
            }

            @Override
            public void onError(Exception e) {
                Intrinsics.checkNotNullParameter(e, "e");
                getActivity().handleFailure(e);
            }
        };
    }
}
