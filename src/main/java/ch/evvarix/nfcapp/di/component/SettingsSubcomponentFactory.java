/*
 * Builds the member injector for SettingsActivity. It sets nine members directly from providers,
 * with no module and no base-class helper. The logout handler and setting flags come from the
 * ActivityBindings. The version, preferences, cloud, permission, profile, persistence and report
 * members come from the component.
 */
package ch.evvarix.nfcapp.di.component;

import ch.evvarix.nfcapp.di2.SettingsSubcomponent;
import ch.evvarix.nfcapp.ui.activities.SettingsActivity;
import ch.evvarix.nfcapp.ui.activities.SettingsActivity_MembersInjector;

final class SettingsSubcomponentFactory implements SettingsSubcomponent.Builder {
    private final ActivityBindings a;
    private final DaggerMainComponent c;

    SettingsSubcomponentFactory(ActivityBindings a) {
        this.a = a;
        this.c = a.c;
    }

    @Override
    public SettingsSubcomponent create(SettingsActivity activity) {
        return instance -> {
            // The advisor field receives the value of the component's app version provider.
            SettingsActivity_MembersInjector.injectAdvisor(instance, c.appVersionProvider.get());
            SettingsActivity_MembersInjector.injectApplicationPreferences(instance, c.applicationPreferencesProvider.get());
            SettingsActivity_MembersInjector.injectCloudConnectorFactory(instance, c.cloudConnectorFactoryProvider.get());
            SettingsActivity_MembersInjector.injectCloudLogoutHandler(instance, a.cloudLogoutHelperProvider.get());
            // The debug permission checker is filled from the directory permission manager
            // provider.
            SettingsActivity_MembersInjector.injectDebugPermissionChecker(instance, c.directoryPermissionManagerProvider.get());
            SettingsActivity_MembersInjector.injectDeviceProfileFactory(instance, c.deviceProfileLoaderProvider.get());
            // The persistence facade receives the cloud request repository.
            SettingsActivity_MembersInjector.injectPersistenceFacade(instance, c.cloudRequestRepositoryProvider.get());
            SettingsActivity_MembersInjector.injectReportHandler(instance, c.reportServiceProvider.get());
            SettingsActivity_MembersInjector.injectSettingHandler(instance, a.settingsFlagsProvider.get());
        };
    }
}
