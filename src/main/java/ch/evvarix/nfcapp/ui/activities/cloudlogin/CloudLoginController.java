/*
 * Implements ActivityController by forwarding each UI request to a DeviceConfigActivity supplied
 * by the subclass through getActivity(), mostly via its UI handler or state manager. Configuration
 * lifecycle events go to the subclass's analytics handler together with a ScreenPathProvider,
 * which builds a screen path from the subclass's screen name and the activity's current status.
 * showStateMessage starts the cloud login through the activity's result registry and then either
 * continues with a given state or finishes the activity. buildUiProfile assembles a one-screen
 * UiProfile from given sections, reusing strings and parameters of the activity's full profile.
 */
package ch.evvarix.nfcapp.ui.activities.cloudlogin;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler;
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory;
import ch.evvarix.nfcapp.cloud.NetworkStateProvider;
import ch.evvarix.nfcapp.assistantlog.CloudEventLoggingSettings.CloudEventContext;
import ch.evvarix.nfcapp.model.ui.Screen;
import ch.evvarix.nfcapp.model.ui.Section;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity;
import ch.evvarix.nfcapp.ui.activities.config.ActivityController;
import ch.evvarix.nfcapp.ui.activities.config.ActivityState;
import ch.evvarix.nfcapp.ui.activities.config.DeviceConfigActivity;

import de.trox.flowcheck.R;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base {@link ActivityController} that forwards UI requests to its activity
 * and can start the cloud login.
 */
public abstract class CloudLoginController implements ActivityController {

    private final DeviceConfigActivity activity;
    private final CloudConnectorFactory cloudConnector;
    /**
     * Queried by isDeviceConnected for network availability; it is only assigned in the
     * constructor.
     */
    private NetworkStateProvider networkStateListener;

    /**
     * Each argument is checked with Kotlin intrinsics, so a null argument throws before any field
     * is set.
     */
    public CloudLoginController(DeviceConfigActivity activity, NetworkStateProvider networkStateListener, CloudConnectorFactory cloudConnector) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(networkStateListener, "networkStateListener");
        Intrinsics.checkNotNullParameter(cloudConnector, "cloudConnector");
        this.activity = activity;
        this.networkStateListener = networkStateListener;
        this.cloudConnector = cloudConnector;
    }

    /**
     * Every forwarding method in this class calls this accessor, so the subclass decides which
     * activity receives the UI requests.
     */
    public abstract DeviceConfigActivity getActivity();

    public final CloudConnectorFactory getCloudConnector() {
        return cloudConnector;
    }

    @Override
    public void stopReadWriteProgressBar() {
        getActivity().finish();
    }

    @Override
    public void showErrorMessage(boolean pAdd, Integer pIcon, String pMessage, boolean pModal) {
        getActivity().getUiHandler().showPictureSection(pAdd, pIcon, pMessage, pModal);
    }

    @Override
    public boolean isLoading() {
        return getActivity().getApplicationPreferences().isCloudAvailable();
    }

    /**
     * Opens the cloud login and continues with stateAfterLogin only when the login returns
     * RESULT_OK. Any other result code, cancel included, finishes the config activity with its
     * result. The activity's title and cloudConfig are passed on in the login intent.
     */
    @Override
    public void showStateMessage(final ActivityState<?> stateAfterLogin, int cloudConfig) {
        Intrinsics.checkNotNullParameter(stateAfterLogin, "stateAfterLogin");
        ActivityResultLauncher<Intent> launcher = getActivity().getActivityResultRegistry().register("cloudLogin", new ActivityResultContracts.StartActivityForResult(), result -> {
            Intrinsics.checkNotNullExpressionValue(result, "result");
            if (result.getResultCode() == Activity.RESULT_OK) {
                getActivity().postStateChange(stateAfterLogin);
            } else {
                getActivity().finishWithResult();
            }
        });
        Intrinsics.checkNotNullExpressionValue(launcher, "activity.registerForActi\u2026)\n            }\n        }");
        // The login intent carries the activity's title resource and cloudConfig; launching works
        // only because the launcher was registered on the line above.
        launcher.launch(CloudLoginActivity.Launcher.createIntent(getActivity(), getActivity().getTitleRes(), cloudConfig));
    }

    @Override
    public void showDefaultView() {
        // The analytics event receives a fresh provider with stateOnly left false, so its path
        // includes the current status.
        getAnalytics().onConfigurationLoaded(getActivity().getDeviceConfiguration(), createValueProvider());
    }

    @Override
    public void initializeController() {
        ScreenPathProvider provider = createValueProvider();
        // With the flag set, getValue returns only the screen name, without the "/status" suffix.
        provider.setStateOnly(true);
        getAnalytics().onConfigurationRead(getActivity().getDeviceConfiguration(), provider);
    }

    public final NetworkStateProvider getNetworkStateListener() {
        return networkStateListener;
    }

    protected abstract AssistantEventLogEventHandler getAnalytics();

    protected abstract String getScreenName();

    /**
     * A status counts as pending exactly when it is not enabled; resetView passes this flag to
     * analytics, and subclasses may override the rule.
     */
    protected boolean isPending(DeviceStatus state) {
        Intrinsics.checkNotNullParameter(state, "state");
        return !state.isEnabled();
    }

    @Override
    public void dismissDialogs() {
        getActivity().restartFlow();
    }

    @Override
    public void setReportErrorVisible(boolean pEnabled, Integer pTitlePatameterId, int pErrorId, Integer pDebugErrorId) {
        getActivity().getUiHandler().showErrorMessage(pEnabled, pTitlePatameterId, pErrorId, pDebugErrorId);
    }

    @Override
    public void setNoConnectionVisible(boolean pEnabled, Integer pIcon, int pAdd, Integer pTitlePatameterId) {
        getActivity().getUiHandler().showNoConnectionMessage(pEnabled, pIcon, pAdd, pTitlePatameterId);
    }

    @Override
    public void startReadWriteProgressBar(int maxProgress) {
        getActivity().getStateManager().startProgress(maxProgress);
    }

    @Override
    public boolean isDeviceConnected() {
        return networkStateListener.isNetworkAvailable();
    }

    @Override
    public boolean isCloudAvailable() {
        return getActivity().isConfigLocked();
    }

    @Override
    public void setProgressVisible(boolean pAdd) {
        getActivity().getUiHandler().setBottomBarVisible(pAdd);
    }

    @Override
    public void setLoadingVisible(boolean pAdd) {
        getActivity().getUiHandler().setProfileScreenVisible(pAdd);
    }

    @Override
    public void setCloudRequestPendingViewVisibleWithOptionalMessage(boolean enabled, Integer description) {
        // The message is only updated when the section is shown; hiding the section leaves the
        // previous message in place.
        getActivity().getUiHandler().setSectionVisible(R.layout.managed_state_page_layout, enabled);
        if (enabled) {
            getActivity().getUiHandler().setProgressMessage(description);
        }
    }

    @Override
    public DeviceStatus resolveState(DeviceStatus uiState) {
        Intrinsics.checkNotNullParameter(uiState, "uiState");
        // Only an ActivityState that reports itself as interruptible maps to the activity's
        // initial state; every other status, including a non-interruptible ActivityState, yields
        // null.
        return uiState instanceof ActivityState && ((ActivityState<?>) uiState).isInterruptible() ? getActivity().resolveInitialState() : null;
    }

    @Override
    public void setImageViewVisible(boolean visible, Integer imageResource, Integer text, boolean addElevation) {
        getActivity().getUiHandler().showPicture(visible, imageResource, text, addElevation);
    }

    @Override
    public boolean isBusy() {
        return cloudConnector.isConnected();
    }

    protected String getStateName() {
        // String.valueOf turns a null status into the text "null" instead of throwing.
        return String.valueOf(getActivity().getCurrentStatus());
    }

    /**
     * Each call creates a new provider bound to this controller, so setting stateOnly on one
     * provider leaves the others unchanged.
     */
    public final ScreenPathProvider createValueProvider() {
        return new ScreenPathProvider(this);
    }

    @Override
    public void showState(DeviceStatus state) {
        Intrinsics.checkNotNullParameter(state, "state");
        getActivity().showStatus(state);
    }

    @Override
    public void resetView() {
        DeviceStatus state = getActivity().getCurrentStatus();
        Intrinsics.checkNotNullExpressionValue(state, "activity.state");
        // The pending flag is computed from the status at call time and sent along with the
        // configuration and a full screen path.
        boolean pending = isPending(state);
        getAnalytics().onConfigurationChanged(pending, getActivity().getDeviceConfiguration(), createValueProvider());
    }

    /**
     * Builds a profile for the current device with exactly one MAIN screen holding the given
     * sections in list order; an empty list yields a screen with no sections.
     */
    public UiProfile buildUiProfile(List<? extends Section> sections) {
        Intrinsics.checkNotNullParameter(sections, "sections");
        DeviceProfile deviceProfile = getActivity().getDeviceConfiguration().getDeviceProfile();
        UiProfile referenceProfile = getActivity().getFullUiProfile();

        // Strings and, below, parameters are taken from the activity's full profile, so labels and
        // parameter definitions match it.
        UiProfile.Builder profileBuilder = new UiProfile.Builder(deviceProfile).setStrings(referenceProfile.getStrings());

        Screen.Builder screenBuilder = new Screen.Builder().setLayout(Screen.ScreenLayout.MAIN);
        for (Section s: sections) {
            screenBuilder.addSection(s);
        }
        profileBuilder.addParameters(referenceProfile.getParameters());
        profileBuilder.addScreen(screenBuilder.build());
        UiProfile uiProfile = profileBuilder.build();
        Intrinsics.checkNotNullExpressionValue(uiProfile, "profileBuilder.build()");
        return uiProfile;
    }

    /**
     * Describes where the user is in the app: the screen name, optionally followed by the state name.
     */
    public static final class ScreenPathProvider implements CloudEventContext {
        /**
         * The controller that supplies the screen name and the status text each time getValue is
         * called.
         */
        private final CloudLoginController controller;

        public final void setStateOnly(boolean stateOnly) {
            this.stateOnly = stateOnly;
        }

        /**
         * Defaults to false, which means the status is appended to the path.
         */
        private boolean stateOnly;

        public ScreenPathProvider(CloudLoginController controller) {
            Intrinsics.checkNotNullParameter(controller, "controller");
            this.controller = controller;
        }

        @Override
        public String getValue() {
            // Example: screen name "Config" and status "IDLE" give "Config/IDLE" when stateOnly is
            // false, and "Config" when it is true.
            return stateOnly ? controller.getScreenName(): controller.getScreenName() + "/" + controller.getStateName();
        }
    }
}
