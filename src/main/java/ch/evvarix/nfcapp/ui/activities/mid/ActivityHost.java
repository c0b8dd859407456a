/*
 * Base activity for the MID screens: it restores the device configuration from its intent, builds
 * the MidModel from it and listens on the Otto bus for logout. The bus and the logout helper are
 * injected fields that onCreate and the listener rely on, so injection must happen before
 * onCreate. The listener is registered in onCreate and unregistered in onDestroy. onResume
 * refreshes the state handler when it is still on the initial permission-unknown step, and
 * registerStates adds the cloud-not-available error screen.
 */
package ch.evvarix.nfcapp.ui.activities.mid;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import ch.evvarix.nfcapp.cloud.CloudLogoutHelper;
import ch.evvarix.nfcapp.e.SyncState;
import ch.evvarix.nfcapp.model.config.BundleData;
import ch.evvarix.nfcapp.model.config.Configuration;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProfileLoader;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi;
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl;
import ch.evvarix.nfcapp.ui.activities.StatusInfo;
import ch.evvarix.nfcapp.ui.activities.UiMarker;
import ch.evvarix.nfcapp.ui.activities.config.DeviceConfigActivity;
import ch.evvarix.nfcapp.ui.activities.mid.report.state.MidReportPermissionStep;

import de.trox.flowcheck.R;

import kotlin.jvm.internal.Intrinsics;

public abstract class ActivityHost extends DeviceConfigActivity {

    /**
     * Set by ActivityHostMembersInjector; read through getLogoutHelper, which throws while the
     * field is still null.
     */
    public CloudLogoutHelper logoutHelper;
    public com.squareup.otto.Bus bus;
    private UiMarker eventBusListener;
    /**
     * Null until restoreState runs; getMidModel throws before then.
     */
    private MidModel midModel;

    public final CloudLogoutHelper getLogoutHelper() {
        CloudLogoutHelper cloudLogoutHelper = this.logoutHelper;
        if (cloudLogoutHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("logoutHandler");
        }
        return cloudLogoutHelper;
    }

    /**
     * Builds a screen definition titled with this activity's title resource and the authorize
     * sub-title, the same sub-title ActivationStep shows while authorization is missing.
     */
    protected final ConfigurationUiImpl.StateDefinition createAuthorizeStateDefinition() {
        Resources resources = getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "this.resources");
        return new ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .withTitleResources(getTitleRes(), R.string.mid_report_screen_authorize_sub_title)
                .build();
    }

    public final MidModel getMidModel() {
        MidModel midModel = this.midModel;
        if (midModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("midModel");
        }
        return midModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expert mode is switched on for every screen built on this host.
        getModel().setExpertMode(true);
        setAppBarVisibility(View.VISIBLE);
        eventBusListener = new UiMarker() {
            @com.squareup.otto.Subscribe
            public void onEvent(StatusInfo event) {
                Intrinsics.checkNotNullParameter(event, "event");
                // Only LOG_OUT events are acted on; the logout report runs 100 ms later on the
                // main looper, whichever thread posted the event.
                if (event.getStatus() == SyncState.LOG_OUT) {
                    // Handle the logout on the main thread after a short delay.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public final void run() {
                            getLogoutHelper().reportPendingOnSystemLogout(ActivityHost.this);
                        }
                    }, 100L);
                }
            }
        };
        // bus must already be injected here, or this throws a NullPointerException; the matching
        // unregister is in onDestroy.
        bus.register(eventBusListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If onCreate never reached the listener assignment, eventBusListener is null and the
        // check below throws instead of unregistering.
        com.squareup.otto.Bus eventBus = bus;
        UiMarker uiMarker = this.eventBusListener;
        if (uiMarker == null) {
            Intrinsics.throwUninitializedPropertyAccessException("eventBusListener");
        }
        eventBus.unregister(uiMarker);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Compares by reference with the enum constant; only this permission-unknown step is
        // refreshed, so its outcome is worked out again each time the activity resumes.
        if ((Object) getStateHandler().getCurrentState() == MidReportPermissionStep.INITIAL_MID_PERMISSION_UNKNOWN) {
            getStateHandler().refreshState();
        }
    }

    @Override
    protected void registerStates() {
        // Links ERROR_CLOUD_NOT_AVAILABLE to a screen titled with this activity's title and the
        // cloud-not-available text, with an empty message.
        notifyStatus(ch.evvarix.nfcapp.ui.activities.mid.ErrorState.ERROR_CLOUD_NOT_AVAILABLE,
                new ErrorState()
                        .setTitles(getTitleRes(), R.string.error_cloud_not_available)
                        .setMessage(R.string.empty)
                        .createState());
    }

    @Override
    protected void restoreState(Bundle state) {
        // The configuration is read from the launching intent's deviceConfiguration extra, not
        // from the state bundle passed in, so this works the same whether or not state is null.
        BundleData persistedBundle = BundleData.fromBundle(getIntent().getBundleExtra(
                "deviceConfiguration"), this);
        Intrinsics.checkNotNullExpressionValue(persistedBundle, "BundleData.fromBundle<Co\u2026gurationImpl>(data, this)");
        setDeviceConfiguration((Configuration) persistedBundle);
        DeviceProfileLoader profileFactory = getProfileFactory();
        DeviceProfile deviceProfile = getDeviceConfiguration().getDeviceProfile();
        Intrinsics.checkNotNullExpressionValue(deviceProfile, "deviceConfiguration.deviceProfile");
        // The full UI profile is looked up from the restored configuration's device profile, so
        // setDeviceConfiguration must run first.
        setFullUiProfile(profileFactory.getUiProfile(deviceProfile));
        ConfigurationUi configurationUi = getModel();
        Intrinsics.checkNotNullExpressionValue(configurationUi, "configurationUi");
        UiProfile uiProfile = getFullUiProfile();
        Resources resources = getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "resources");
        // Passes null as the third argument; from here on, getMidModel no longer throws.
        midModel = new MidModel(configurationUi, uiProfile, null, resources);
        // Applies the restored configuration together with a fresh default UI profile.
        applyConfiguration(getDeviceConfiguration(), null, createDefaultUiProfile());
    }
}
