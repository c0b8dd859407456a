/*
 * Base screen for editing a device configuration. It decodes the configuration from the launching
 * intent, drives display through an ActivityController and a StateHandler, and returns the edited
 * configuration when finishing. Lifecycle calls are skipped while a non-interruptible
 * ActivityState is current. Cloud requests are built from the edited configuration and sent only
 * when non-empty. Subclasses supply the controller and decide whether an updated configuration
 * exists. stateHandler must be set through setStateHandler before start, back presses or
 * reconnection use it.
 */
package ch.evvarix.nfcapp.ui.activities.config;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.assistantlog.ConnectionException;
import ch.evvarix.nfcapp.assistantlog.DeviceConnectionHolder;
import ch.evvarix.nfcapp.cloud.CloudException;
import ch.evvarix.nfcapp.cloud.CloudRequest;
import ch.evvarix.nfcapp.cloud.CloudRequestFactory;
import ch.evvarix.nfcapp.update.VibrationTask;
import ch.evvarix.nfcapp.model.config.BundleData;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.Screen;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.ui.activities.BaseConfigurationActivity;
import ch.evvarix.nfcapp.ui.activities.DeviceStatus;
import ch.evvarix.nfcapp.ui.activities.OperationState;
import ch.evvarix.nfcapp.ui.activities.cloudlogin.ReportSectionController;

import ch.ergon.android.util.AppLog;

import java.util.List;

import javax.inject.Inject;

public abstract class DeviceConfigActivity extends BaseConfigurationActivity {

    public static final Companion Companion = new Companion();
    private static final AppLog.TaggedLogger LOG = new AppLog.TaggedLogger(DeviceConfigActivity.class);

    /**
     * Key of the launching intent's bundle extra that loadDeviceConfiguration decodes into
     * deviceConfiguration.
     */
    private static final String EXTRA_PROPERTY_VALUE_BUNDLE = "deviceConfiguration";
    static final String EXTRA_RESULT = "updatedConfig";

    @Inject public ApplicationPreferences preferences;
    @Inject public DeviceProfileLoader profileFactory;
    @Inject public CloudRequestFactory cloudRequestFactory;

    public StateHandler stateHandler;

    public Configuration deviceConfiguration;

    public UiProfile fullUiProfile;

    public ReportSectionController uiHandler;

    public abstract ActivityController getController();

    @Override
    protected boolean shouldAutoConnect() {
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // uiHandler exists before initializeController runs, and its Handler targets the main
        // looper.
        uiHandler = new ReportSectionController(this, new Handler(Looper.getMainLooper()));
        getController().initializeController();
    }

    @Override
    protected void restoreState(Bundle bundle) {
        // Must run first: createDefaultUiProfile reads deviceConfiguration's device profile and
        // would dereference an unset field otherwise.
        loadDeviceConfiguration();
        applyConfiguration(deviceConfiguration, null, createDefaultUiProfile());
    }

    public UiProfile createDefaultUiProfile() {
        return createConfigurationProfile();
    }

    public final void handleFailure(Exception e) {
        hideOverlay();
        getStateManager().cancelProgress();

        // Only a connection failure whose remedy is TRY_AGAIN is handled here: with the NFC
        // preference off it only vibrates, and with it on it shows ERROR_TRY_AGAIN. Any other
        // exception goes to handleCommunicationError.
        if (e instanceof ConnectionException && ((ConnectionException) e).getRemedy() == ConnectionException.ConnectionRemedy.TRY_AGAIN) {
            if (!isPreferenceNfcEnabled()) {
                vibrateLostConnection();
            } else {
                showStatus(OperationState.ERROR_TRY_AGAIN);
            }
        } else {
            handleCommunicationError(e);
        }
    }

    public final void applyDeviceConfiguration(Configuration configuration) {
        // A null configuration is ignored, leaving both the field and the model unchanged;
        // otherwise both receive it with every property included.
        if (configuration != null) {
            deviceConfiguration = configuration;
            getModel().setConfigurations(configuration, DevicePropertyFilter.ALL_PROPERTIES, DevicePropertyFilter.ALL_PROPERTIES);
        }
    }

    public final void showDefaultMessage() {
        // Gives only haptic feedback, a long pulse through the NFC settings; nothing is shown on
        // screen here.
        getNfcSettings().vibrate(VibrationTask.longPulsePattern());
    }

    public final ApplicationPreferences getApplicationPreferences() {
        return preferences;
    }

    public final DeviceProfileLoader getProfileFactory() {
        return profileFactory;
    }

    @Override
    public void start() {
        DeviceStatus state = getCurrentStatus();
        // While a non-interruptible ActivityState is current (the default, as for INIT), the call
        // returns before the base class runs and no refresh happens. Otherwise refreshState
        // re-enters the current state after the base start.
        if (state instanceof ActivityState<?> && !((ActivityState<?>) state).isInterruptible()) {
            return;
        }
        super.start();
        stateHandler.refreshState();
    }

    @Override
    public void pause() {
        // Same guard as start().
        DeviceStatus state = getCurrentStatus();
        if (state instanceof ActivityState<?> && !((ActivityState<?>) state).isInterruptible()) {
            return;
        }
        super.pause();
    }

    @Override
    public void resume() {
        // Same guard as start().
        DeviceStatus state = getCurrentStatus();
        if (state instanceof ActivityState<?> && !((ActivityState<?>) state).isInterruptible()) {
            return;
        }
        super.resume();
    }

    @Override
    public void stop() {
        // Same guard as start().
        DeviceStatus state = getCurrentStatus();
        if (state instanceof ActivityState<?> && !((ActivityState<?>) state).isInterruptible()) {
            return;
        }
        super.stop();
    }

    @Override
    public void onBackPressed() {
        DeviceStatus state = getCurrentStatus();

        // A state may hand back a controller-specific replacement; if it differs, applying it uses
        // up the back press.
        ActivityState<ActivityController> activityState = stateHandler.getCurrentState();
        ActivityState<ActivityController> updated = activityState.withController(getController());
        if (!activityState.equals(updated)) {
            applyState(updated);
            return;
        }

        // Power on and locked resets the view and lets the base handle back; power on but unlocked
        // shows READY and stays; power off finishes with the result.
        if (state.isPowerOn()) {
            if (state.isLocked()) {
                // get back to default state
                getController().resetView();
                super.onBackPressed();
            } else {
                showStatus(OperationState.READY);
            }
        } else {
            finishWithResult();
        }
    }

    @Override
    public void onTryingToReconnect(DeviceConnectionHolder connection) {
        // refreshState re-enters the current state, so resolveState and the resume result are
        // applied again after the overlay is hidden.
        hideOverlay();
        stateHandler.refreshState();
    }

    public final DeviceStatus resolveInitialState() {
        // With the NFC preference on and no converter, the answer is CONVERTER_OFF. Otherwise,
        // with no tag and an unsupported status, the answer is READY, and the connection is reset
        // to READY first if NFC is preferred. Null means neither case applies.
        if (isPreferenceNfcEnabled() && !isConverterConnected()) {
            return OperationState.CONVERTER_OFF;
        } else if (!getNfcController().isTagConnected() && !getCurrentStatus().isSupported()) {
            if (isPreferenceNfcEnabled()) {
                resetConnection(OperationState.READY);
            }
            return OperationState.READY;
        } else {
            return null;
        }
    }

    public final void loadDeviceConfiguration() {
        Intent intent = getIntent();
        Bundle data = intent.getBundleExtra(EXTRA_PROPERTY_VALUE_BUNDLE);
        // The cast expects the bundle to decode to a Configuration, and the profile lookup then
        // needs profileFactory already injected.
        deviceConfiguration = (Configuration) BundleData.fromBundle(data, this);
        fullUiProfile = profileFactory.getUiProfile(deviceConfiguration.getDeviceProfile());
    }

    public void finishWithResult() {
        DeviceStatus state = getCurrentStatus();
        // An unlocked status that the controller does not allow gets the default view; every other
        // status gets a plain reset.
        if (!state.isLocked() && !getController().isStateAllowed(state)) {
            getController().showDefaultView();
        } else {
            getController().resetView();
        }
        // reset exits the current state with finishing set to true and returns the handler to INIT
        // before the result is built.
        stateHandler.reset();
        Intent result = new Intent();
        if (hasUpdatedConfig()) {
            result.putExtra(EXTRA_RESULT, getEditedConfiguration().toBundle());
        }
        // The result code is always RESULT_FIRST_USER. The updated-config extra is present only
        // when hasUpdatedConfig() is true.
        setResult(RESULT_FIRST_USER, result);
        // Base back handling and finish both run after setResult, so the result is already set
        // when the activity closes.
        super.onBackPressed();
        finish();
    }

    public abstract boolean hasUpdatedConfig();

    public final void requestInitialCloudRequests() {
        try {
            // A cloud failure is logged and swallowed; the caller sees no error and no requests
            // are sent.
            dispatchCloudRequests(cloudRequestFactory.createDeviceDataRequests(getEditedConfiguration()));
        } catch (CloudException e) {
            LOG.errorMessage("Cloud not available.", e);
        }
    }

    public final void requestCloudUpdate(Configuration updateConfiguration) {
        try {
            // Differs from requestCloudUpdateSilently only in passing true instead of false.
            dispatchCloudRequests(cloudRequestFactory.createRangeRequests(getEditedConfiguration(), updateConfiguration, true));
        } catch (CloudException e) {
            LOG.errorMessage("Cloud not available.", e);
        }
    }

    public final void requestCloudUpdateSilently(Configuration updateConfiguration) {
        try {
            dispatchCloudRequests(cloudRequestFactory.createRangeRequests(getEditedConfiguration(), updateConfiguration, false));
        } catch (CloudException e) {
            LOG.errorMessage("Cloud not available.", e);
        }
    }

    private void dispatchCloudRequests(List<? extends CloudRequest> requests) {
        if (!requests.isEmpty()) {
            sendCloudRequests(requests);
        }
    }

    public final Configuration getDeviceConfiguration() {
        return deviceConfiguration;
    }

    public final UiProfile getFullUiProfile() {
        return fullUiProfile;
    }

    public final ReportSectionController getUiHandler() {
        return uiHandler;
    }

    private UiProfile createConfigurationProfile() {
        DeviceProfile deviceProfile = deviceConfiguration.getDeviceProfile();
        UiProfile.Builder profileBuilder = new UiProfile.Builder(deviceProfile);
        // The default profile has exactly one screen, with the CONFIGURATION layout, built on the
        // configuration's device profile.
        profileBuilder.addScreen(new Screen.Builder()
                .setLayout(Screen.ScreenLayout.CONFIGURATION)
                .build());
        return profileBuilder.build();
    }

    public final boolean isConfigLocked() {
        return deviceConfiguration.isComplete();
    }

    public final StateHandler getStateHandler() {
        return stateHandler;
    }

    public final void setDeviceConfiguration(Configuration configuration) {
        this.deviceConfiguration = configuration;
    }

    public final void setFullUiProfile(UiProfile uiProfile) {
        this.fullUiProfile = uiProfile;
    }

    public final void setStateHandler(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    public final void postStateChange(final ActivityState<?> newState) {
        // Defers the transition to the UI thread, whereas applyState runs transitionTo on
        // whichever thread calls it.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                DeviceConfigActivity.this.applyState(newState);
            }
        });
    }

    /**
     * Sets the application view to a new state
     *
     * @param newState new state to set
     */
    public final void applyState(ActivityState<?> newState) {
        stateHandler.transitionTo(newState);
    }

    public final void restartFlow() {
        // Only hides the overlay; the current state is left unchanged.
        hideOverlay();
    }

    public static final class Companion {

        private Companion() {
        }

    }

}
